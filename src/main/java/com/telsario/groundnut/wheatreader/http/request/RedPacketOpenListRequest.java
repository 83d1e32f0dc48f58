/*
 * Loads one page of the people who opened a red packet, together with totals, and delivers them
 * through RedPacketOpenListListener. get stores the listener, sends the packet id, user name, page
 * index and page size, and starts the GET. onSuccess checks ret_result, reads list.item into
 * RedPacketOpen objects with Gson, and passes four string totals as varargs. A missing list or
 * item counts as success with a null list, not as failure.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.RedPacketOpen;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拆红包的人列表
 * 
 */
public class RedPacketOpenListRequest extends PZAsynnClientJson  {
	
	/**
	 * Replaced on every get; the most recent listener gets the reply.
	 */
	private RedPacketOpenListListener mListener;

	private void sendFailMsg(int errorCode,String errMsg){
		if(mListener!=null){
			mListener.fail(errorCode+"", errMsg);
	    }
	}
	/**
	 * 获取拆红包列表
	 * @param pageIndex
	 * @param pageSize
	 * @param redPacketId
	 * @param un
	 * @param listener
	 */
    public RequestHandle get(int pageIndex, int pageSize, String redPacketId, String un, final RedPacketOpenListListener listener){
		this.mListener = listener;
        RequestParams params = new RequestParams();
        params.put("RedPacketId", redPacketId); 
        params.put("UN", un); 
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        return super.get("http://if.reader.example/RedPacket/Open/List.aspx", params);
    }
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if(response==null){
				sendFailMsg(statusCode, "数据加载失败");
				return ;
			}
             JSONObject ret_result = (JSONObject) response.get("ret_result");
             
             int ret_code = ret_result.getInt("ret_code");
             String ret_message = ret_result.getString("ret_message");
             // ret_code 0 is the server's refusal and is passed to fail with its message.
             if(ret_code==0){
                 sendFailMsg(ret_code, ret_message); 
                 return;
             }
             if(response.isNull("list")){
            	 // Empty result: success with a null list and a single "" value instead of four.
            	 // Callers must handle both before indexing values.
            	 mListener.success(null,""); 
            	 return;
             }
             JSONObject json_list = (JSONObject) response.get("list");

             if(json_list.isNull("item")){
            	 mListener.success(null,""); 
            	 return;
             }
             
             // The item array is later turned back into text for Gson.
             JSONArray jsonItemArray = (JSONArray) json_list.get("item");//item数组

             // All four totals must be present JSON strings. An absent key throws JSONException,
             // and a numeric value throws ClassCastException, which falls to the general catch
             // with the request-failure message.
             String countStr= (String) json_list.get("opencount");//领取红包人数
             String pageCountStr= (String) json_list.get("pagecount");//有多少页
             String panDouCountStr= (String) json_list.get("totalcount");//总数
             String redMoneyCountStr= (String) json_list.get("totalfee");//总金额
             List<RedPacketOpen> redOpenList=null;
		     if(jsonItemArray!=null){
			   Gson gson = new Gson();
			   // The TypeToken keeps the RedPacketOpen element type so Gson builds a typed list.
			   redOpenList=gson.fromJson(jsonItemArray.toString(), new TypeToken<List<RedPacketOpen>>(){}.getType());
		     }

		    	if(mListener!=null){
		     	 // values arrive in the order pagecount, opencount, totalcount, totalfee, still as
		     	 // strings, for the caller to parse.
		     	 mListener.success(redOpenList, pageCountStr,countStr,panDouCountStr,redMoneyCountStr);
		    	}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取红包详情接口数据解析失败");
		}catch(Exception e){
			sendFailMsg(statusCode, "请求失败");
		}
	}
	
	/**
	 * Receives either a page of openers with its totals, or a string code and message. The success
	 * values are untyped varargs, so callers read them by position and cast.
	 */
	public  interface RedPacketOpenListListener{
		/**
		 * @param redOpenList 领取列表
		 * @param values 页数、领取人数、总数、总金额
		 */
		void success(List<RedPacketOpen> redOpenList,Object... values);
		void fail(String code, String message);
	}
	
}
