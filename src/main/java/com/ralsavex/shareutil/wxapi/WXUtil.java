/*
 * Wraps the WeChat API for login and for sharing a web page. The constructor creates and registers
 * the API, and the support checks query the installed client. wechatShare first obtains a
 * thumbnail file through ShareImageUtil, then builds and sends the request from its finish
 * callback.
 */
package com.ralsavex.shareutil.wxapi;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.ralsavex.shareutil.ShareActivity;
import com.ralsavex.shareutil.ShareImageUtil;
import com.ralsavex.shareutil.ToastUtil;

public class WXUtil {
	/** 微信的appid */
    public static String WX_APP_ID = ShareActivity.WXAPPID;
    public static String WX_AppSecret = ShareActivity.WX_APPSECRET;
    private IWXAPI api;
	private Context context = null;
	/** SDK 支持分享到微信朋友圈  */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Registers the app id at construction, so every later call on api uses the registered id.
	 */
	public WXUtil(Context mContext){
		context = mContext;
		api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
	}
	
	/**是否安装微信客户端*/
	public boolean isInstall( ){
		return api.isWXAppInstalled();
	}
	
	/**当前 SDK 版本 及 微信客户端版本 是否支持微信分享*/
	public boolean supportWXShare(){
		boolean isWXAppSupportAPI = api.isWXAppSupportAPI();
		return isInstall() && isWXAppSupportAPI;
	}
	
	public void startWeixin(){
		api.openWXApp();
	}
	
	public boolean supportWXFriend(){
		 // Adds a timeline check: the client's reported API level must be at least
		 // TIMELINE_SUPPORTED_VERSION. A true result here therefore implies supportWXShare is
		 // true.
		 return supportWXShare() && api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}
	
	public String buildTransaction(final String type) {
		// A null type gives just the current milliseconds, for example "1000". Type "img" at the
		// same moment gives "img1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
	/**
     * 微信登录
     */
	public void wxLogin() {
		if(!isInstall()){
			ToastUtil.showToastShort(context, "您还未安装微信客户端");
			return;
		}
		ToastUtil.showToastShort(context, "正在启动微信");
        // Only sends the login request with the scope and state from ShareActivity. No result is
        // returned by this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = ShareActivity.WXSCOPE;
        req.state = ShareActivity.WXSTATE;
        api.sendReq(req);
        
    }
	
	/**
     * 微信分享.
     *
     * @param title       分享标题
     * @param description 分享内容
     * @param url         分享内容的链接地址
     * @param imageUrl    分享内容网络图片Url地址
     */
    public void wechatShare(final int flag, final String url, final String title, final String description, String imageUrl) {
    	if(!isInstall()){
			ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
			return;
		}
    	ToastUtil.showToastShort(context, "正在启动微信分享");
        // The request is built only inside finish. For a cached file or the default icon, finish
        // runs synchronously. After a download it runs later, through a handler on the thread that
        // called this method.
        ShareImageUtil.getInstance().downloadWebIcon(
        		context,
                imageUrl,
                new ShareImageUtil.DownloadLister() {
                    @Override
                    public void finish(String path) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage wxmsg = new WXMediaMessage(
                                webpage);
                        wxmsg.title = title;
                        wxmsg.description = description;
                        // The thumbnail is decoded from the saved file. For a download,
                        // compressImage sized that file to at most 32 KB as JPEG.
                        wxmsg.setThumbImage(BitmapFactory.decodeFile(path));
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        // WXSceneSession是分享到聊天界面，WXSceneTimeline是分享到朋友圈
                        if(flag ==0){
                        	// flag 0 sends to a chat; any other value, such as 1, posts to the
                        	// timeline.
                        	req.scene = SendMessageToWX.Req.WXSceneSession;
                        }else{
                        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        req.message = wxmsg;
                        api.sendReq(req);

                    }

                    @Override
                    public void error() {
                        // On error only a toast is shown, and no request is sent to the client.
                        ToastUtil.showToastShort(context, "分享失败，图片下载出错");
                    }
                }
        );

    }
}
