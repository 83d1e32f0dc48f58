/*
 * Plain settings bean for the reader: font size, default-font flag, line spacing, new and old
 * background types, brightness, system-brightness flag, book id, shelf status, push flag and an
 * auto-charge state. The string constants are the lowercase-camel names of these same settings.
 * The three int constants are the only states the comments give for isAutoCharge. Setters store
 * whatever they get, with no range checks.
 */
package com.telsario.groundnut.wheatreader.widget.read;

public class TNovelFontData {

	/** 那个bookid需要购买时候用到的 */
	public static final String BOOKID = "bookid";
	public static final String ISDEFAULTSIZE = "isDefaultSize";// 是否默认字体大小
	public static final String FONTSIZE = "fontSize";// 字体大小
	public static final String VSPACE = "vSpace";// 上下行间距
	/** 是否系统亮度 */
	public static final String ISSYSTEM = "issystem";
	/** 新背景类型 */
	public static final String NOVELREADBGTYPE = "novelReadBgType";
	/** 背景类型 */
	public static final String OLDNOVELREADBGTYPE = "oldNovelReadBgType";
	/** 亮度 */
	public static final String LIGHTNESS = "lightness";
	/** 书架状态 */
	public static final String STATUS = "status";
	/** 推送 */
	public static final String PUSH = "push";
	/** 是否允许自动购买 */
	public static final String ISAUTOCHARGE = "isautoCharge";
	
	/** 是否允许自动购买--默认 */
	public static final int ISAUTOCHARGE_DEFAULT = 0;
	/** 是否允许自动购买--勾选 */
	public static final int ISAUTOCHARGE_CHECK = 1;
	/** 是否允许自动购买--没有勾选 */
	public static final int ISAUTOCHARGE_UNCHECK = 2;

	/**
	 * Defaults to 18 until setFontSize is called; isFontDefault is a separate flag and does not
	 * change this value.
	 */
	private int fontSize = 18;
	private boolean isFontDefault = true;// 是否默认字体
	private int novelReadBgType = 0;// 新背景类型
	private int oldNovelReadBgType = 0;// 背景类型
	/**
	 * An empty string, not null, until setBookid is called.
	 */
	private String bookid = "";
	private int status = 0;
	private int push = 0;
	/** 0默认 1 勾选 2 没有勾选 */
	private int isAutoCharge = 0;
	/**
	 * A float, so brightness can hold fractional levels; it starts at 10.
	 */
	private float brightness = 10f;// 亮度
	/**
	 * Starts true, meaning system brightness is in use per the ISSYSTEM key's comment.
	 */
	private boolean isSystem = true;
	private int vSpace = 10;

	public TNovelFontData() {

	}

	public String getBookid() {
		return bookid;
	}

	public float getBrightness() {
		return brightness;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getNovelReadBgType() {
		return novelReadBgType;
	}
	
	public int getOldNovelReadBgType() {
		return oldNovelReadBgType;
	}

	public int getPush() {
		return push;
	}

	public int getStatus() {
		return status;
	}

	public int getvSpace() {
		return vSpace;
	}
	

	public boolean isFontDefault() {
		return isFontDefault;
	}
	/**0默认 1 勾选 2 没有勾选 */
	public int isAutoCharge() {
		return isAutoCharge;
	}

	public boolean isSystem() {
		return isSystem;
	}

	/**
	 * Any int is accepted; nothing limits it to 0, 1 or 2.
	 */
	public void setAutoCharge(int isAutoCharge) {
		this.isAutoCharge = isAutoCharge;
	}
	
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public void setFontDefault(boolean isFontDefault) {
		this.isFontDefault = isFontDefault;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setNovelReadBgType(int novelReadBgType) {
		this.novelReadBgType = novelReadBgType;
	}
	
	public void setOldNovelReadBgType(int oldNovelReadBgType) {
		this.oldNovelReadBgType = oldNovelReadBgType;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public void setvSpace(int vSpace) {
		this.vSpace = vSpace;
	}

}
