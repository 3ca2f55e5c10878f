/*
 * Gathers native device actions that a web page drives through the main page: push toggling,
 * dialogs, toasts, keyboard control, calls, SMS, maps, compass, photo capture and cropping,
 * browser launching and app update. Although it extends Activity, it is built around a passed-in
 * context, which several methods cast to Activity, and it publishes itself through a static field.
 * Results go back to the page as "javascript:" strings passed to
 * MainIndex.mainIndex_Instance.CalltoJs, with caller-supplied callback bodies wrapped in an
 * immediately invoked function. Photo work is two-phase: openCamera or openlibrary must create
 * zPhoto before back_MainIndex_result forwards request codes 1 and 2 to it.
 */
package hy.net.hailian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import hy.net.hailian.app.Constents;
import hy.net.hailian.domain.AppInfo;
import hy.net.hailian.senser.Compass;
import hy.net.hailian.t.R;
import hy.net.hailian.util.HomeWatcher;
import hy.net.hailian.util.InitUtil;
import hy.net.hailian.util.RequestUtil;
import hy.net.hailian.util.UpdateAPP;
import hy.net.hailian.util.ZoomPhoto;
import hy.net.hailian.util.diviceInfo;
import hy.net.hailian.util.mapUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class SystemManagerActivity extends Activity {
	
	private RequestUtil uploadHead;
	private Context mContext;
	/**
	 * Set by the constructor, so it points at the most recently built instance.
	 */
	public static SystemManagerActivity system_Instence;
	public Compass cps;
	/**
	 * Both coordinates start as "0" and are reported as-is by setDeviceId.
	 */
	public static String latString = "0";
	public static String lonString = "0";
	private HomeWatcher mHomeWatcher;
	public AppInfo appMac;
	public ZoomPhoto zPhoto;
	private UpdateAPP updateApp;
	/**
	 * Holds the JavaScript body for callDialog's positive button. It is shared with onClick, so a
	 * second dialog replaces the callback of one still open.
	 */
	String backFun = "";
	/**
	 * The context must be an Activity, because getMacAd, keyBoardCancle and the dialog listeners
	 * cast it. The Home watcher starts here and runs until stopHomeLister.
	 */
	public SystemManagerActivity(Context context,WebView webView){
			this.mContext = context;
		updateApp= new UpdateAPP(mContext);
		
		SystemManagerActivity.system_Instence = this;
		uploadHead = new RequestUtil();
		cps = new Compass(context);
		
		 mHomeWatcher = new HomeWatcher(mContext);    
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {     
	        	@Override    public void onHomePressed() {     
	        		// A Home press only records the flag on MainIndex; nothing else reacts here.
	        		MainIndex.homeParm=1;
	        	}   
	        	@Override 
	        	public void onHomeLongPressed() {
	        	}   
	        }); 
			
		mHomeWatcher.startWatch(); 
	}
	
	
	/**
	 * @param action
	 * Push开关
	 */
	public void pushTool(String action){
		  // Only "open" and "close" act. Any other value does nothing and sends no callback, and a
		  // null action throws.
		  if(action.equals("open")){
			  try {
				  JPushInterface.resumePush(mContext.getApplicationContext());
				  // The page is told 'openYes' only if resumePush returned without an exception.
				  MainIndex.mainIndex_Instance.CalltoJs("javascript:A.getPush('openYes')");
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }else if(action.equals("close")){
			  try {
				  JPushInterface.stopPush(mContext.getApplicationContext());
				  MainIndex.mainIndex_Instance.CalltoJs("javascript:A.getPush('closeYes')");
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
	  }
	
	  //上传头像转换获取BitmapforUri
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
    
    public void openMap(String address){
    	mapUtil map = new mapUtil(mContext);
    	map.openMap(address);
    }
	public void stopOrientation(){
		cps.stopCompass();
	}
	public void getOrientation(String testcon,String hsCode,String fristtime){
		
		// Parameters are set before starting so the compass runs with this call's values.
		cps.setparm(testcon,hsCode,fristtime);
		cps.startCompass();
	}
	
	
	public void updateApp(){
		updateApp.update();
	}
	
	public void setDeviceId(String backString){
		 try {
			 JSONObject jsonDiviceInfo = new JSONObject();
			String did = new diviceInfo(mContext).getDeviceId();
			String model = diviceInfo.getDivceModel();
			String version = String.valueOf(diviceInfo.getSdkVisionNum());
			String appVersion = new   diviceInfo(mContext).getClientVersionName();
			 jsonDiviceInfo.put("did", did);
			 jsonDiviceInfo.put("model", model);
			 jsonDiviceInfo.put("version", version);
			 jsonDiviceInfo.put("appVersion", appVersion);
			 jsonDiviceInfo.put("wifi",  InitUtil.wifiState);
			 jsonDiviceInfo.put("lat", latString);
			 jsonDiviceInfo.put("lon", lonString);
			 
			// JSONObject.quote turns the JSON text into a JavaScript string literal, so the
			// callback's str is a string the page must parse. For example, backString "A.f(str)"
			// runs as (function(str){A.f(str)})("{\"did\":...}"). Any exception is swallowed and
			// no callback runs.
			MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){"+backString+"})("+JSONObject.quote(jsonDiviceInfo.toString())+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	
	
	/**
	 * 获取外部调用App传值
	 * @return
	 * mac值
	 */
	public String getMacAd(){
		String macString="";
		// Returns "" unless the screen was opened by ACTION_VIEW with data. getQueryParameter
		// gives null when MAC is absent, so the result can be null.
		Intent i_getvalue = ((Activity) mContext).getIntent();  
		 String action = i_getvalue.getAction();  
		  
		 if(Intent.ACTION_VIEW.equals(action)){  
		  Uri uri = i_getvalue.getData();  
		  if(uri != null){  
			  macString = uri.getQueryParameter("MAC");  
			  
		  }  
		 }
		 return macString;
	 }
	
	
	/**
	 * @param title
	 * 标题信息
	 * @param message
	 * 消息信息
	 * @param back
	 * 判断是否具有回调方法
	 * @param judge
	 * 判断AlterDiaglog 按键个数 
	 */
	public void callDialog(String title,String message,String back,String judge){
		// Null or empty back clears any earlier callback.
		if(back!=null&&back.length()>0){
			backFun = back;
		}else{
			backFun = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// "one" shows OK, and "two" adds Cancel, both using onClick. Any other value shows OK with
		// no listener, so no callback runs and backFun keeps its value until the next call. A null
		// judge throws.
		if(judge.equals("one")){
			builder.setPositiveButton(R.string.dia_ok_bn,onClick);
		}else if(judge.equals("two")){
			builder.setPositiveButton(R.string.dia_ok_bn,onClick);
			builder.setNegativeButton(R.string.dia_cancle_bn, onClick);
		}else{
			builder.setPositiveButton(R.string.dia_ok_bn,null);
		}
		builder.create().show();
		
	}
	DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			//取消按钮	
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// When MainIndex.parm is 2, OK closes the context Activity and resets the flag
				// instead of running the callback.
				if(MainIndex.parm==2){
					((Activity) mContext).finish();
					MainIndex.parm=0;
				}else{
					// Callbacks containing "undefined" are skipped. Others are called with an
					// empty-string argument.
					if(backFun!=null&&!backFun.trim().contains("undefined")){
						MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){"+backFun+"})('')");
					}
				}
				dialog.dismiss();
				// Cleared so a later dialog without a callback cannot rerun this one.
				backFun = null;
				break;
				
			}
		}
	};
	 
	 /**
	  * Used by cancle_Dia: the positive button closes the context Activity, and the negative
	  * button only dismisses.
	  */
	 DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				//取消按钮	
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					((Activity) mContext).finish();
				}
			}
		};
	 

		public void cancle_Dia(){
	
		// setButton and setButton2 register the positive and negative buttons, which is what
		// listener switches on.
		AlertDialog isExit = new AlertDialog.Builder(MainIndex.mainIndex_Instance).create();
		isExit.setTitle(R.string.back_title);//退出对话框标题
		isExit.setMessage("确定要退出吗？");
		
		isExit.setButton("确定",listener);
		isExit.setButton2("取消",listener);
		isExit.show();

	}
	/**
	 * 简单提示
	 * @param testcon
	 * 提示内容
	 * @param time
	 * 显示时间
	 */
	public void showToast(String testcon,String time){
	       // time is parsed as the Toast duration, so callers pass 0 for LENGTH_SHORT or 1 for
	       // LENGTH_LONG. Non-numeric text throws NumberFormatException.
	       Toast.makeText(mContext,testcon,Integer.parseInt(time)).show(); 
	       
	}
	
	/**
	 * 	跳转应用市场
	 */
	public void launchMarket(){
		// Points the store at this app's own package. If no app handles market: URIs, the
		// exception is only logged.
		Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try { 
			mContext.startActivity(goToMarket); 
		} catch (ActivityNotFoundException e) { 
			e.printStackTrace();
		} 
	}
	
	/**
	 * 隐藏输入框键
	 */
	public void keyBoardCancle(){
		  // peekDecorView gives null before the window has a decor view, in which case nothing
		  // happens.
		  View view =((Activity) mContext).getWindow().peekDecorView();

		  if(view!=null){  
	    	  try {
	    		  InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService
							(Context.INPUT_METHOD_SERVICE); 
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
		} 
	public void openKeyBoard(String top,String back){
		try {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService
					(Context.INPUT_METHOD_SERVICE); 
			// toggleSoftInput hides the keyboard if it is showing and shows it otherwise, so it
			// does not force it open.
			inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 短信
	 */
	public void sms(String content,String number){
		// No catch here, so a missing SMS handler's ActivityNotFoundException reaches the caller.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));  
		intent.putExtra("sms_body",content);  
		mContext.startActivity(intent); 
    }
	/**
	 * 拨号
	 */
	 public void tel(final String phoneNumber) {
			 //执行拨打电话    
			 
			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.call_title).setMessage("拨打:"+phoneNumber).setPositiveButton(R.string.dia_ok_bn,
						new DialogInterface.OnClickListener() {

							// ACTION_CALL dials at once without the dialer screen. It needs
							// CALL_PHONE, and a refusal is caught and logged.
							public void onClick(DialogInterface dialog, int which) {
								
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + phoneNumber));// 号码
								try {  
									mContext.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();

							}
						}).setNegativeButton(R.string.dia_cancle_bn,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				builder.show();
	    }
	
	 
	 /**
		 * 拍照并裁剪，宽高为空时使用默认尺寸
		 */
		public void openCamera(String fileName,String w,String h){
			// 创建头像存储目录
			  
			 File hdfile = new File(Constents.HEAD_PATH);

			 // The head directory is created before ZoomPhoto writes into it.
			 if(!hdfile.exists()){
			     hdfile.mkdirs();
			 }
			// A blank w or h selects the default size. For example, w="200", h="" uses defaults,
			// and both must be numeric otherwise.
			if(w.trim().length()==0||h.trim().length()==0){
				zPhoto = new ZoomPhoto(mContext,fileName);
			}else{
				zPhoto = new ZoomPhoto(mContext,fileName,Integer.parseInt(w),Integer.parseInt(h));
			}
			 // The instance is kept in zPhoto so back_MainIndex_result can continue the crop.
			 zPhoto.openCamera();
		}
	 
	 public void openlibrary(String fileName,String w,String h){
			 // 创建头像存储目录
			 File hdfile = new File(Constents.HEAD_PATH);

			 if(!hdfile.exists()){
			     hdfile.mkdirs();
			 }
				if(w.trim().length()==0||h.trim().length()==0){
					zPhoto = new ZoomPhoto(mContext,fileName);
				}else{
					zPhoto = new ZoomPhoto(mContext,fileName,Integer.parseInt(w),Integer.parseInt(h));
				}
			 zPhoto.startLibZoom();
		 }
	 
	
	/**调用系统浏览器
	 * @param url
	 * 		目标URL
	 * @param mode
	 * 		url模式（	in,out）
	 */
	public void goUrl(String url,String mode,String idBtn){
		Uri uri = Uri.parse(url);
		// "out" hands the URL to an external viewer. "in" opens wifyWebviewActivity with url_ad
		// and btn extras. Any other mode does nothing.
		if(mode.equals("out")){
			try {
				Intent intentWeb = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intentWeb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(mode.equals("in")){
			try {
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("url_ad", url);
				if(""!=idBtn){
					bundle.putString("btn", idBtn);
				}
				intent.setClass(mContext , wifyWebviewActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopHomeLister(){
		mHomeWatcher.stopWatch();
	}
	
	
	/**
	 * Code 1 starts cropping the captured photo, and code 2 applies the cropped result. If zPhoto
	 * was never created, the exception is caught and logged.
	 */
	public void back_MainIndex_result(int requestCode, int resultCode, Intent data){
		switch (requestCode) {  
        case 1:  
        	try {
        		zPhoto.startPhotoZoom();
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;  
        case 2:  
        	try {
				 zPhoto.setPicToView();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
            break;  
    }  
	}
}
