/*
 * Shows a user's profile and, for the account's own profile, lets the user edit nickname, sex,
 * introduction, city and avatar. The launch intent's "type" extra picks the layout (0 for the
 * read-only author view, 1 for the editable view), and only type 1 gets click handlers. Loading
 * runs from the LoadingErrorUtils callbacks into initData, which fetches the user by name and, for
 * type 1, the bound platforms; ShowUserInfo then fills the views and caches the UserInfo whose
 * username the edit requests send. Each edit opens a dialog, posts one field, updates its label
 * only on success and broadcasts INFOCHANGE_ACTION. City picking chains a province dialog, whose
 * taps fill lists from city_map, into a city dialog over that list; avatar changes go from gallery
 * or camera through the crop activity to a Base64 upload.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.city.ChildAdapter;
import com.telsario.groundnut.wheatreader.city.CitycodeUtil;
import com.telsario.groundnut.wheatreader.city.Cityinfo;
import com.telsario.groundnut.wheatreader.city.FileUtil;
import com.telsario.groundnut.wheatreader.city.GroupAdapter;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.ChangeIconRequest;
import com.telsario.groundnut.wheatreader.http.request.ChangeMessageRequest;
import com.telsario.groundnut.wheatreader.http.request.GetThirdBindRequest;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.third.ThirdLogin;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.IGetuiPushUtil;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.Base64;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 个人资料页面
 */
public class PersonalActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code for the phone-binding screen; onActivityResult reads a "phone" extra from its
     * result and shows it in tv_tel.
     */
    public final static int BAND_REQUESTCODE = 1000;
    /**
     * The camera and gallery request codes both lead into startPhotoZoom, whose crop result then
     * comes back under request code 3.
     */
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_GALLERY = 100;
    public static final String SYSTEM_NOTIFY = "SYSTEM_NOTIFY_";
    public static final String WIFI_LOAD = "WIFI_LOAD_";

    /**
     * Action that initView registers UserInfoChangedBroad for; sendLoginBroad sends it, which
     * makes this screen reload the logged-in user.
     */
    public static String PERSONAL_INFO_CHANGE = "personal_info_change";

    private RelativeLayout rl_2dcode, rl_headicon, rl_nickname, rl_sex, rl_city, rl_introduce, rl_loginname, rl_userset, rl_tel;
    private LinearLayout ll_secret, ll_bind;
    private TextView tv_tel;
    private TextView tv_city;
    private TextView tv_sex;
    private TextView tv_introduce_show;
    private TextView tv_nickname;
    private TextView tv_loginname_show;
    private ImageView iv_headicon;
    private String sex = "";

    /**
     * Avatar-source dialog built by changeIconDialog; the btOK and btCancel cases of onClick
     * dismiss it.
     */
    private Dialog mDialog;
    /**
     * When true, the btOK and btCancel cases treat mDialog as a save prompt: OK only dismisses,
     * Cancel dismisses and finishes. When false they start the gallery or the camera.
     */
    private boolean isSaveDialog = false;
    private boolean isHeaderChanged = false;
    /**
     * Cropped bitmap from setPicToView, kept in a field so the upload's success callback can show
     * it once the server accepts it.
     */
    private Bitmap photo;
    /**
     * Base64 text of photo as PNG bytes, sent as the "Icon" parameter.
     */
    private String mEncoderBase64 = "";
    private Button btnExit;
    private Dialog mExitDialog;
    private UserInfo userInfo;
    private PopupWindow popupWindow;
    private ThirdLogin thirdLogin;
    /**
     * City dialog, opened on top of provinceDialog; its OK closes both.
     */
    private Dialog cityDialog;// 城市对话框

    private String platform;
    private String username;
    private CitycodeUtil citycodeUtil;
    private ChildAdapter childAdapter;
    private ListView childListView;
    private GroupAdapter groupAdapter;
    private ListView groupListView;
    private Dialog provinceDialog;// 省份对话框
    private TextView back;
    private String province;
    private String city;
    /**
     * Cities of the province row last tapped, set by MyItemClick from city_map and handed to
     * showCityDialog; stays null until a row is tapped.
     */
    ArrayList<Cityinfo> lists;
    ArrayList<String> list = new ArrayList<>();
    private UserInfoChangedBroad userInfoChangedBroad;
    /**
     * Copy of the "type" extra read in onCreate: 0 selects the author layout and 1 the own-profile
     * layout. With any other value, including the -1 given when the extra is absent, no layout is
     * set here.
     */
    private int flag;
    private int type;
    /**
     * Shared by the nickname and introduction dialogs, so it holds whichever of them was opened
     * last; their button handlers check it before dismissing.
     */
    private Dialog dialog;

    /**
     * Needs username set first, which initData does; the field is sent as "UN". Success passes the
     * result to ShowUserInfo and failure shows a toast.
     */
    private void GetUserInfoByUn() {
        GetUserInfoRequest request = new GetUserInfoRequest();
        RequestParams params = new RequestParams();
        params.add("UN", username);
        request.getUserNoUN(params, new GetUserInfoRequest.GetUserInfoListener() {
            @Override
            public void success(int code, UserInfo info) {
                ShowUserInfo(info);
            }

            @Override
            public void fail(int code, String Message) {
                ToolUtil.Toast(PersonalActivity.this, "失败");
            }
        });
    }

    /**
     * type 0 opens the read-only author view and 1 the editable own profile; onCreate and initData
     * read both extras back.
     */
    public static void LauncherActivity(Context context, int type, String username) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Caches the info so later edit requests can send its username, then fills the labels. Sex
     * "female" shows 女, "male" shows 男, and any other value shows blank.
     */
    private void ShowUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null && !"".equals(userInfo)) {
            ImageTools.setHeadImage(iv_headicon, userInfo.icon);
            tv_nickname.setText(userInfo.nickname);
            tv_city.setText(userInfo.city);
            if (userInfo.sex.equals("female")) {
                tv_sex.setText("女");
            } else if (userInfo.sex.equals("male")) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText("");
            }
            if (!userInfo.introduce.equals("")) {
                tv_introduce_show.setText(userInfo.introduce);
            } else {
                tv_introduce_show.setText("");
            }
            // Phone and login name are filled only for the own-profile layout; for flag 0 these
            // views are left alone.
            if (flag == 1) {
                // A blank phone shows 未绑定; while the phone is blank, tapping tv_tel opens the
                // binding screen (see onClick).
                tv_tel.setText(StringUtil.isBlank(userInfo.phone) ? "未绑定" : userInfo.phone);
                tv_loginname_show.setText(userInfo.username);
            }
        } else {
            // A null result leaves the previous labels in place and only shows a toast.
            ToolUtil.Toast(PersonalActivity.this, "userInfo为空");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when the extra is absent; the same extra is read again in initData.
        flag = getIntent().getIntExtra("type", -1);
        if (flag == 0) {
            setContentView(R.layout.activity_personal_author, true);
        } else if (flag == 1) {
            setContentView(R.layout.activity_personal, true);
        }
        // initView must run before initListeners, which attaches to the views it finds.
        // getaddressinfo fills the province and city data before any city dialog can open, and
        // loadingError then starts the data load through its callbacks.
        initView();
        initListeners();
        getaddressinfo();//获得地址信息
        // When the network comes back the error area is hidden; when it drops, loadingError is run
        // again (see MNetworkChangeListener).
        this.setmListener(new MNetworkChangeListener());
        loadingError();
    }

    private void changeCity() {
        showProvinceDialog();
    }

    /**
     * Reuses a generic two-button layout: btOK is relabelled 相册 (gallery) and btCancel 拍照
     * (camera), and both go to this activity's onClick, whose btOK and btCancel cases start the
     * picker or the camera. A touch outside cancels it.
     */
    private void changeIconDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.text_dialog_layout, null);
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        btOK.setText("相册");
        btOK.setOnClickListener(this);
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        btCancel.setText("拍照");
        btCancel.setOnClickListener(this);
        TextView tvHintMessage = (TextView) dialogView.findViewById(R.id.tvHintMessage);
        tvHintMessage.setText("选择编辑头像方式");
        mDialog = new Dialog(this, R.style.MyDialog);
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * The EditText is prefilled with the current label; OK posts "Introduce" with the username,
     * and the label changes only after the server answers with success.
     */
    private void editIntroduceDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.introduce_dialog_layout, null);
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click when the shared dialog is gone or hidden, such as a second tap
                // after it was dismissed.
                if (dialog == null || (!dialog.isShowing())) {
                    return;
                }
                dialog.dismiss();

                ChangeMessageRequest mChangeMessageRequest = new ChangeMessageRequest();
                RequestParams mParam = new RequestParams();
                RequestParams params = new RequestParams();
                params.add("Introduce", ((EditText) dialogView.findViewById(R.id.tvHintMessage)).getText().toString());
                // Before any profile has loaded, an empty username is sent.
                params.add("UN", userInfo != null ? userInfo.username : "");
                String url = "http://if.reader.example/User/I/UpdateIntroduce.aspx";
                mChangeMessageRequest.post(url, params, new ChangeMessageRequest.ChangeMessageListener() {
                    @Override
                    public void success(int code, String message) {
                        // The text is read from the EditText again when the response arrives, not
                        // captured at click time.
                        tv_introduce_show.setText(((EditText) dialogView.findViewById(R.id.tvHintMessage)).getText().toString());
                        ToolUtil.Toast(PersonalActivity.this, message);
                        sendChangeInfoChangeBroad();
                    }

                    @Override
                    public void fail(int code, String Message) {
                        ToolUtil.Toast(PersonalActivity.this, "失败");
                    }

                });


            }
        });
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null || (!dialog.isShowing())) {
                    return;
                }
                dialog.dismiss();

            }
        });
        TextView hint = (TextView) dialogView.findViewById(R.id.hint);
        hint.setText("个性签名");
        ((EditText) dialogView.findViewById(R.id.tvHintMessage)).setText(tv_introduce_show.getText().toString());
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Fetches the platforms bound to this account and rebuilds the icon row in ll_bind. Unlike the
     * other requests, "UN" is sent encoded with XorValue.getEncode and a key constant.
     */
    private void getThirdBind() {
        GetThirdBindRequest request = new GetThirdBindRequest();
        RequestParams params = new RequestParams();
        params.add("UN", XorValue.getEncode(username, "USER_LOGIN_KEY_PLACEHOLDER"));
        String url = "http://if.reader.example/User/Auth/List.aspx";
        request.post(url, params, new GetThirdBindRequest.ThirdBindListener() {
            @Override
            @SuppressLint("NewApi")
            public void success(int code, List<String> list) {
                // Removes every child except the first, so running initData again (on retry or
                // reconnect) replaces the icons instead of stacking them.
                ll_bind.removeViews(1, ll_bind.getChildCount() - 1);
                if (list != null && list.size() > 0) {
                    // One LayoutParams object is shared by all icons: a 30 by 30 square with a
                    // left gap of 10, both converted with ToolUtil.pxTOdp.
                    int imSize = ToolUtil.pxTOdp(PersonalActivity.this, 30);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imSize, imSize);
                    params.leftMargin = ToolUtil.pxTOdp(PersonalActivity.this, 10);
                    for (String thirdPlat : list) {

                        ImageView im = new ImageView(PersonalActivity.this);
                        im.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Only "qq", "weibo" and "wechat" get a background; any other name still
                        // adds an ImageView, with no image.
                        if (thirdPlat.equals("qq")) {
                            im.setBackgroundResource(R.drawable.icon_qq_share);
                        } else if (thirdPlat.equals("weibo")) {
                            im.setBackgroundResource(R.drawable.icon_share_weibo);
                        } else if (thirdPlat.equals("wechat")) {
                            im.setBackgroundResource(R.drawable.icon_wechat);
                        }
                        ll_bind.addView(im, params);
                    }
                }
            }

            // On failure the row keeps whatever icons it already had.
            @Override
            public void fail(int code, String message) {
            }
        });
    }

    //解析省市 JSON
    public static class JSONParser {
        /**
         * Each list grows on every call to the same instance: province keys come from
         * getJSONParserResult, and city ids from getJSONParserResultArray.
         */
        public ArrayList<String> province_list_code = new ArrayList<String>();
        public ArrayList<String> city_list_code = new ArrayList<String>();


        /**
         * Reads the object under objectName as id-to-name pairs and makes one Cityinfo per entry,
         * with the key as id and the string value as name. For example {"area0":{"11":"X"}} gives
         * one Cityinfo with id "11" and name "X".
         */
        public List<Cityinfo> getJSONParserResult(String JSONString,
                                                  String objectName) {
            Cityinfo info;
            List<Cityinfo> informationList = new ArrayList<Cityinfo>();
            JsonParser parser = new JsonParser();
            // If objectName is missing, get returns null and entrySet on the next line throws
            // NullPointerException; a value that is not an object fails the cast.
            JsonObject object = (JsonObject) parser.parse(JSONString)
                    .getAsJsonObject().get(objectName);
            Set<Entry<String, JsonElement>> set = object.entrySet();
            for (Map.Entry<String, JsonElement> entry : set) {
                info = new Cityinfo();
                info.setCity_name(entry.getValue().getAsString());
                info.setId(entry.getKey());
                province_list_code.add(entry.getKey());
                informationList.add(info);
            }
            System.out.println(province_list_code.size());
            return informationList;
        }

        /**
         * Reads the object under arrayName, where each key is a province id mapped to an array of
         * [name, id] pairs. For example {"area1":{"11":[["Y","1101"]]}} maps "11" to one Cityinfo
         * with name "Y" and id "1101".
         */
        public HashMap<String, List<Cityinfo>> getJSONParserResultArray(
                String JSONString, String arrayName) {
            HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();
            JsonParser parser = new JsonParser();// 创建json解析器
            JsonObject object = (JsonObject) parser.parse(JSONString)
                    .getAsJsonObject().get(arrayName);
            // 省份 id 到城市数组的集合
            Set<Entry<String, JsonElement>> entrySet = object.entrySet();
            for (Entry<String, JsonElement> set2 : entrySet) {
                List<Cityinfo> list = new ArrayList<Cityinfo>();
                Cityinfo b;
                JsonArray array = set2.getValue().getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {// 遍历集合
                    b = new Cityinfo();
                    b.setCity_name(array.get(i).getAsJsonArray().get(0)
                            .getAsString());
                    // In each pair, index 0 is the city name and index 1 its id.
                    b.setId(array.get(i).getAsJsonArray().get(1).getAsString());
                    city_list_code.add(array.get(i).getAsJsonArray().get(1)
                            .getAsString());
                    list.add(b);
                }
                city_map.put(set2.getKey(), list);
            }
            return city_map;
        }

    }

    /**
     * Filled from "area0" by getaddressinfo; its order gives the row positions that GroupAdapter
     * shows and that MyItemClick indexes.
     */
    private List<Cityinfo> province_list = new ArrayList<Cityinfo>();// 省份集合

    /**
     * Keyed by province id, the same string as the ids in province_list, so MyItemClick can look
     * up a province's cities.
     */
    private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();// 城市集合

    //获得地址信息
    private void getaddressinfo() {
        // Both maps come from the single asset "area.json", parsed on the main thread during
        // onCreate.
        JSONParser jsonParser = new JSONParser();
        String JSONString = FileUtil.readAssets(this, "area.json");
        province_list = jsonParser.getJSONParserResult(JSONString, "area0");
        city_map = jsonParser.getJSONParserResultArray(JSONString, "area1");

    }

    /**
     * Runs from both LoadingErrorUtils callbacks. If the username extra is missing or empty it
     * returns and leaves the views blank. Type 1 also loads the bound platforms, and other types
     * load nothing.
     */
    private void initData() {
        if (getIntent().getIntExtra("type", -1) == 0) {
            username = getIntent().getStringExtra("username");
            if (username == null || "".equals(username))
                return;
            GetUserInfoByUn();
        } else if (getIntent().getIntExtra("type", -1) == 1) {
            username = getIntent().getStringExtra("username");
            if (username == null || "".equals(username))
                return;
            GetUserInfoByUn();
            getThirdBind();
        }
    }

    private void initListeners() {
        // Only the own-profile layout gets listeners, so the author view stays read-only;
        // rl_loginname and rl_tel get no listener here, while tv_tel does.
        if (flag == 1) {
            rl_2dcode.setOnClickListener(this);
            rl_headicon.setOnClickListener(this);
            rl_nickname.setOnClickListener(this);
            rl_sex.setOnClickListener(this);
            rl_introduce.setOnClickListener(this);
            rl_city.setOnClickListener(this);
            rl_userset.setOnClickListener(this);
            tv_tel.setOnClickListener(this);
            btnExit.setOnClickListener(this);
        }


    }

    /**
     * Fetches the logged-in user with no username parameter and shows it; used by
     * UserInfoChangedBroad. Failures are ignored, so the old labels stay.
     */
    private void initUserData() {
        GetUserInfoRequest request = new GetUserInfoRequest();
        request.getUser(new GetUserInfoRequest.GetUserInfoListener() {
            @Override
            public void success(int code, UserInfo info) {
                ShowUserInfo(info);
            }

            @Override
            public void fail(int code, String Message) {
            }
        });

    }

    private void initView() {
        tvTitle.setText(("个人资料"));
        ll_secret = (LinearLayout) findViewById(R.id.ll_secret);
        rl_headicon = (RelativeLayout) findViewById(R.id.rl_headicon);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_introduce = (RelativeLayout) findViewById(R.id.rl_introduce);
        rl_2dcode = (RelativeLayout) findViewById(R.id.rl_2dcode);
        rl_loginname = (RelativeLayout) findViewById(R.id.rl_loginname);
        rl_userset = (RelativeLayout) findViewById(R.id.rl_userset);
        rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
        ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
        tv_introduce_show = (TextView) findViewById(R.id.tv_introduce_show);
        iv_headicon = (ImageView) findViewById(R.id.iv_headicon);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_loginname_show = (TextView) findViewById(R.id.tv_loginname_show);
        btnExit = (Button) findViewById(R.id.btnExit);
        userInfoChangedBroad = new UserInfoChangedBroad();
        // Paired with unregisterReceiver in onDestroy; userInfoChangedBroad is non-null from here
        // on.
        BroadcastComm.rigisterReceiver(this, PERSONAL_INFO_CHANGE, userInfoChangedBroad);
        UserInfo userInfo = ChatReaderApplication.userInfo;

    }

    /**
     * Hands the error area and retry button to LoadingErrorUtils; both the loading and
     * loadingSuccess callbacks run initData. Each call builds a new LoadingErrorUtils, and a
     * network loss calls this again.
     */
    private void loadingError() {
        LoadingErrorUtils errorUtils = new LoadingErrorUtils();
        // 没网络显示
        errorUtils.loadingError(this, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
            @Override
            public void loading() {
                initData();
            }

            @Override
            public void loadingSuccess() {
                initData();
            }
        });

    }

    /**
     * startPhotoZoom sets return-data, so the cropped bitmap arrives in the extras under "data".
     * PNG is lossless, so the quality value 100 has no effect on the bytes.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            new BitmapDrawable(photo);
            ByteArrayOutputStream mStream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, mStream);
            mEncoderBase64 = Base64.encode(mStream.toByteArray());
            isHeaderChanged = true;
        } else {
            // No extras means nothing is uploaded and the avatar stays as it was.
            return;
        }
        ChangeIconRequest mChangeIconRequest = new ChangeIconRequest();
        RequestParams mParam = new RequestParams();
        mParam.add("Extension", "jpg");
        mParam.add("Icon", mEncoderBase64);
        // Sends the username from the intent, whereas the other edit requests send
        // userInfo.username.
        mParam.add("UN", username);
        String url = "http://if.reader.example/User/I/UpdateIcon.aspx";
        mChangeIconRequest.post(url, mParam, new ChangeIconRequest.ChangeIconListener() {
            @Override
            public void success(int code, String Message) {
                ToolUtil.Toast(PersonalActivity.this, "修改头像成功！");
                // On success the local cropped bitmap is shown with rounded corners of radius 2,
                // with no reload from the server.
                iv_headicon.setImageBitmap(ToolUtil.getRoundedCornerBitmap(photo, 2f));
                sendChangeInfoChangeBroad();
            }

            @Override
            public void fail(int code, String Message) {
                ToolUtil.Toast(PersonalActivity.this, Message);
            }

        });

    }

    /**
     * Uses the same layout as the province dialog, but here the back link is shown and wired to
     * onClick, whose back case closes only this dialog and returns to the province list. Row taps
     * only mark the selection in the adapter.
     */
    private void showCityDialog(final ArrayList<Cityinfo> data) {
        View dialogView = getLayoutInflater().inflate(R.layout.city_choose_dialog, null);
        back = (TextView) dialogView.findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        childListView = (ListView) dialogView.findViewById(R.id.groupListView);
        childAdapter = new ChildAdapter(PersonalActivity.this, data);
        childListView.setAdapter(childAdapter);
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                childAdapter.setSelectedPosition(position);
                childAdapter.notifyDataSetChanged();
            }
        });
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialogs must still be showing, because a valid choice dismisses both.
                if (cityDialog == null || (!cityDialog.isShowing()) || provinceDialog == null || (!provinceDialog.isShowing())) {
                    return;
                }
                // -1 means no city row has been tapped yet.
                if (childAdapter.getSelectedPosition() != -1) {
                    city = data.get(childAdapter.getSelectedPosition()).getCity_name();
                    cityDialog.dismiss();
                    provinceDialog.dismiss();
                    ChangeMessageRequest mChangeMessageRequest = new ChangeMessageRequest();
                    RequestParams mParam = new RequestParams();
                    RequestParams params = new RequestParams();
                    // province was set by the province dialog's OK before this dialog opened. For
                    // example, province "P" and city "C" send "PC", trimmed of outer spaces.
                    params.add("City", (province + city).trim());
                    params.add("UN", userInfo != null ? userInfo.username : "");
                    String url = "http://if.reader.example/User/I/UpdateCity.aspx";
                    mChangeMessageRequest.post(url, params, new ChangeMessageRequest.ChangeMessageListener() {
                        @Override
                        public void success(int code, String message) {
                            tv_city.setText((province + city).trim());
                            ToolUtil.Toast(PersonalActivity.this, message);
                            sendChangeInfoChangeBroad();
                        }

                        @Override
                        public void fail(int code, String Message) {
                            ToolUtil.Toast(PersonalActivity.this, "失败");
                        }

                    });

                } else {
                    ToolUtil.Toast(PersonalActivity.this, "请选择城市！");
                }

            }
        });
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the city dialog, leaving the province dialog open for another
                // choice.
                if (cityDialog == null || (!cityDialog.isShowing())) {
                    return;
                }
                cityDialog.dismiss();
            }
        });
        TextView hint = (TextView) dialogView.findViewById(R.id.hint);
        hint.setText("选择城市");
        cityDialog = new Dialog(this, R.style.MyDialog);
        cityDialog.setContentView(dialogView);
        cityDialog.show();
    }

    /**
     * OK dismisses and sends "exit_activity_broascast" through BroadcastComm; this method does not
     * call finish itself.
     */
    private void showExitDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExitDialog == null || (!mExitDialog.isShowing())) {
                    return;
                }
                mExitDialog.dismiss();
                BroadcastComm.sendBroadCast(PersonalActivity.this, "exit_activity_broascast");

            }
        });
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExitDialog == null || (!mExitDialog.isShowing())) {
                    return;
                }
                mExitDialog.dismiss();

            }
        });
        // Uses hint_dialog_style, unlike the MyDialog style of the other dialogs; onDestroy closes
        // it if it is still showing.
        mExitDialog = new Dialog(this, R.style.hint_dialog_style);
        mExitDialog.setContentView(dialogView);
        mExitDialog.show();
    }

    //选择省份对话框
    private void showProvinceDialog() {
        // Row taps go to MyItemClick, which marks the row and loads lists. OK stores the province
        // name and opens the city dialog on top, so this dialog stays open until the city OK
        // closes it.
        View dialogView = getLayoutInflater().inflate(R.layout.city_choose_dialog, null);
        groupListView = (ListView) dialogView.findViewById(R.id.groupListView);
        groupAdapter = new GroupAdapter(PersonalActivity.this, province_list);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new MyItemClick());
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provinceDialog == null || (!provinceDialog.isShowing())) {
                    return;
                }
                if (groupAdapter.getSelectedPosition() != -1) {
                    province = province_list.get(groupAdapter.getSelectedPosition()).getCity_name();
                    // lists and getSelectedPosition always refer to the same row, because
                    // MyItemClick sets both on the same tap.
                    showCityDialog(lists);

                } else {
                    ToolUtil.Toast(PersonalActivity.this, "请选择省份！");
                }

            }
        });
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provinceDialog == null || (!provinceDialog.isShowing())) {
                    return;
                }
                provinceDialog.dismiss();

            }
        });
        TextView hint = (TextView) dialogView.findViewById(R.id.hint);
        hint.setText("选择省份");
        provinceDialog = new Dialog(this, R.style.MyDialog);
        provinceDialog.setContentView(dialogView);
        provinceDialog.show();
    }

    /**
     * requestWindowFeature has to come before show. The custom layout is set on the window after
     * show, so the AlertDialog's own layout, installed when it first shows, does not replace it.
     */
    private void showSexDialog() {

        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.show();
        mDialog.getWindow().setFormat(PixelFormat.RGBA_8888);

        mDialog.getWindow().setContentView(R.layout.chooes_sex_diloag);
        RadioGroup rgroup = (RadioGroup) mDialog.findViewById(R.id.rgroup);
        RadioButton rbman = (RadioButton) mDialog.findViewById(R.id.man);
        rbman.setText("男");
        RadioButton rbwoman = (RadioButton) mDialog.findViewById(R.id.woman);
        rbwoman.setText("女");
        // Any label other than 男, including blank, preselects the woman button.
        if (tv_sex.getText().toString().equals("男")) {
            rbman.setChecked(true);
        } else {
            rbwoman.setChecked(true);
        }
        // The listener is attached after the preselection, so the preselection itself sends no
        // request. Re-checking the already checked button fires nothing. The dialog closes only on
        // success; after a failure it stays open with the new choice checked.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.man) {
                    ChangeMessageRequest mChangeMessageRequest = new ChangeMessageRequest();
                    RequestParams params = new RequestParams();
                    params.add("Sex", "male");
                    params.add("UN", userInfo != null ? userInfo.username : "");
                    String url = "http://if.reader.example/User/I/UpdateSex.aspx";
                    mChangeMessageRequest.post(url, params, new ChangeMessageRequest.ChangeMessageListener() {
                        @Override
                        public void success(int code, String message) {
                            tv_sex.setText("男");
                            ToolUtil.Toast(PersonalActivity.this, message);
                            sendChangeInfoChangeBroad();
                            mDialog.dismiss();
                        }

                        @Override
                        public void fail(int code, String Message) {
                            ToolUtil.Toast(PersonalActivity.this, "失败");
                        }
                    });


                } else {
                    ChangeMessageRequest mChangeMessageRequest = new ChangeMessageRequest();
                    RequestParams params = new RequestParams();
                    params.add("Sex", "female");
                    params.add("UN", userInfo != null ? userInfo.username : "");
                    String url = "http://if.reader.example/User/I/UpdateSex.aspx";

                    mChangeMessageRequest.post(url, params, new ChangeMessageRequest.ChangeMessageListener() {
                        @Override
                        public void success(int code, String message) {
                            tv_sex.setText("女");
                            ToolUtil.Toast(PersonalActivity.this, message);
                            sendChangeInfoChangeBroad();
                            mDialog.dismiss();
                        }

                        @Override
                        public void fail(int code, String Message) {
                            ToolUtil.Toast(PersonalActivity.this, "失败");
                        }
                    });


                }
            }
        });
    }

    /**
     * Toggles a full-screen popup anchored to the bottom of rl_loginname: the first call creates
     * and shows it, and later calls dismiss it if showing, otherwise show it again. Its rows go to
     * onClick's cancel, exitApp and changeUser cases.
     */
    private void showUserPop() {
        //设置contentView
        View contentView = getLayoutInflater().inflate(R.layout.set_exit_popowindow, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.showAtLocation(rl_loginname, Gravity.BOTTOM, 0, 0);

        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(rl_loginname, Gravity.BOTTOM, 0, 0);
        }
        View closePopView = contentView.findViewById(R.id.cancel);
        View userInfo = contentView.findViewById(R.id.exitApp);
        View changeUserLayout = contentView.findViewById(R.id.changeUser);
        View rlExit = contentView.findViewById(R.id.rlExit);

        closePopView.setOnClickListener(this);
        userInfo.setOnClickListener(this);
        changeUserLayout.setOnClickListener(this);
        rlExit.setOnClickListener(this);
        // Lets an outside touch close it; onTouchEvent also dismisses it on ACTION_OUTSIDE.
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Nickname editor, prefilled with the current label. OK always closes the dialog, but a
     * request is posted only when the text differs from the label; the label changes on success.
     */
    private void showlnDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.hint_dialog_layout, null);
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null || (!dialog.isShowing())) {
                    return;
                }
                dialog.dismiss();
                if (!tv_nickname.getText().equals(((EditText) dialogView.findViewById(R.id.tvHintMessage)).getText().toString())) {

                    ChangeMessageRequest mChangeMessageRequest = new ChangeMessageRequest();
                    RequestParams params = new RequestParams();
                    params.add("NickName", ((EditText) dialogView.findViewById(R.id.tvHintMessage)).getText().toString());
                    params.add("UN", userInfo != null ? userInfo.username : "");
                    String url = "http://if.reader.example/User/I/UpdateNickName.aspx";
                    mChangeMessageRequest.post(url, params, new ChangeMessageRequest.ChangeMessageListener() {
                        @Override
                        public void success(int code, String message) {
                            ToolUtil.Toast(PersonalActivity.this, message);
                            tv_nickname.setText(((EditText) dialogView.findViewById(R.id.tvHintMessage)).getText().toString());
                            sendChangeInfoChangeBroad();
                        }

                        @Override
                        public void fail(int code, String Message) {
                            ToolUtil.Toast(PersonalActivity.this, "失败");
                        }
                    });

                }
            }
        });
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null || (!dialog.isShowing())) {
                    return;
                }
                dialog.dismiss();

            }
        });
        TextView hint = (TextView) dialogView.findViewById(R.id.hint);
        hint.setText("昵称");
        ((EditText) dialogView.findViewById(R.id.tvHintMessage)).setText(tv_nickname.getText().toString());
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Only RESULT_OK results are handled; a cancelled pick, capture, crop or binding changes
     * nothing. Gallery and camera both go to cropping, and the crop result (code 3) goes to
     * setPicToView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    // The picked image's URI comes from the result intent.
                    startPhotoZoom(data.getData());
                    break;
                case 3://startPhotoZoom返回的
                    if (data != null) {
                        setPicToView(data);// 设置图片
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // Rebuilds the same file path that the camera case in onClick passed as
                    // EXTRA_OUTPUT; the two names must match or the crop opens the wrong file.
                    startPhotoZoom(Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory() + "/readerheadcover.jpg")));// 剪裁图片
                    break;
                case BAND_REQUESTCODE:
                    // The binding screen returns the new number under "phone".
                    String phone = data.getStringExtra("phone");
                    tv_tel.setText(phone);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A single handler serves the profile rows, the popup rows and the buttons of
     * changeIconDialog. The other dialogs give their buttons their own listeners, so the btOK and
     * btCancel cases here only act on mDialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_headicon:
                changeIconDialog();
                break;
            case R.id.rl_nickname:
                showlnDialog();
                break;
            case R.id.rl_sex:
                showSexDialog();
                break;
            case R.id.rl_introduce:
                editIntroduceDialog();
                break;
            case R.id.rl_city:
                changeCity();
                break;
            case R.id.rl_2dcode:
                // Casts the avatar drawable to BitmapDrawable and passes its bitmap to the QR
                // screen.
                QrShowActivity.LauncherActivity(PersonalActivity.this, ((BitmapDrawable) iv_headicon.getDrawable()).getBitmap());
                break;
            case R.id.rl_userset:
                showUserPop();
                break;
            case R.id.tv_tel:
                // The binding screen opens only once a profile is loaded and its phone is blank; a
                // bound number does nothing on tap.
                if (userInfo != null && StringUtil.isBlank(userInfo.phone)) {
                    BandphoneActivity.lancherActivity(PersonalActivity.this, BAND_REQUESTCODE);
                }
                break;
            case R.id.btnExit://退出
                // Logout sends EXIT_LOGIN_ACTION, calls IGetuiPushUtil.bindAlias(true, this, 0)
                // and finishes this screen.
                BroadcastComm.sendBroadCast((Context) this, MineFragment.EXIT_LOGIN_ACTION);
                IGetuiPushUtil.bindAlias(true, PersonalActivity.this, 0);
                finish();
                break;
            case R.id.back:
                // The back link of the city dialog closes only the city dialog.
                cityDialog.dismiss();
                break;
            case R.id.btOK://相册 或者保存
                // In save mode OK only closes mDialog; in picker mode it closes it and opens the
                // gallery picker.
                if (isSaveDialog) {
                    if (mDialog == null || (!mDialog.isShowing())) {
                        return;
                    }
                    mDialog.dismiss();

                } else {
                    if (mDialog == null || (!mDialog.isShowing())) {
                        return;
                    }
                    mDialog.dismiss();
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(pickIntent, REQUEST_CODE_GALLERY);
                }
                break;
            case R.id.btCancel://拍照 或者是不保存
                if (isSaveDialog) {
                    // In save mode Cancel closes the dialog and leaves the screen.
                    mDialog.dismiss();
                    finish();
                } else {
                    if (mDialog == null || (!mDialog.isShowing())) {
                        return;
                    }
                    mDialog.dismiss();
                    Intent pickIntent = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    // The camera writes the photo to this file, and the REQUEST_CODE_CAMERA case
                    // reads the same path back instead of using the result intent.
                    pickIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(),
                                    "readerheadcover.jpg")));
                    startActivityForResult(pickIntent, REQUEST_CODE_CAMERA);
                }

                break;
            case R.id.ivBack1:
                // Finishes the screen.
                finish();
                break;
            case R.id.changeUser:
                // Opens the login screen without finishing this one.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.cancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.exitApp:
                showExitDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the exit dialog's window from outliving the
        // activity.
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        // Unregisters the receiver registered in initView.
        if (userInfoChangedBroad != null) {
            unregisterReceiver(userInfoChangedBroad);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An ACTION_OUTSIDE event closes the popup and is consumed; every other event returns false,
     * leaving it unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击外部时关闭弹窗
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return true;
        }
        return false;
    }

    /*
    * 个人信息改变发送的广播
    * */
    public void sendChangeInfoChangeBroad() {
        // Sent after each successful edit. It does not use PERSONAL_INFO_CHANGE, so this screen's
        // own receiver does not reload after its own edits.
        Intent _intent = new Intent();
        _intent.setAction(MineFragment.INFOCHANGE_ACTION);
        sendBroadcast(_intent);
    }

    /*
     * 登录之后广播
     * */
    public void sendLoginBroad() {
        // One Intent is sent twice, with its action changed in between; the second send reaches
        // this screen's UserInfoChangedBroad, which reloads the user and closes the popup.
        Intent _intent = new Intent();
        _intent.setAction(MineFragment.LOGIN_INFOCHANGE_ACTION);
        sendBroadcast(_intent);
        _intent.setAction(PERSONAL_INFO_CHANGE);
        sendBroadcast(_intent);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 80 by 80. return-data puts the bitmap
     * in the "data" extra that setPicToView reads, and request code 3 matches the case in
     * onActivityResult.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 进行修剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * On PERSONAL_INFO_CHANGE it reloads the logged-in user through initUserData, not by the
     * username extra, and closes the popup if it is showing.
     */
    public class UserInfoChangedBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initUserData();
            Log.d("personal", "personal");
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }


    /**
     * position indexes province_list, because GroupAdapter was built from that list. The
     * province's id selects its cities from city_map; a province with no entry leaves lists null.
     * The city dialog opens only on OK, not on a tap.
     */
    class MyItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 将选中的position传递到适配器中，并调用适配器的刷新方法
            groupAdapter.setSelectedPosition(position);
            String ids = province_list.get(position).getId();
            lists = null;
            lists = (ArrayList<Cityinfo>) city_map.get(ids);
            groupAdapter.notifyDataSetChanged();

        }

    }

    /**
     * open hides the error area. close runs loadingError again, which sets up the retry button
     * anew and whose callbacks call initData.
     */
    public class MNetworkChangeListener implements NetworkChangeListener {

        @Override
        public void open() {
            findViewById(R.id.loadingError).setVisibility(View.GONE);
        }

        @Override
        public void close() {
            loadingError();
        }
    }

}
