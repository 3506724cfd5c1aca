/*
 * Lets the user pick a picture, crop it to a square cover, and create a topic on the server with a
 * title and an introduction. Tapping the cover opens a single-picture picker. The path it returns
 * goes to the system crop intent, which writes into coverFile and sets isSetimg. Creating posts
 * the text first, keeps the returned id in topicId, then uploads the cover against that id when
 * one was chosen. Each successful path ends in isCompelet, which refreshes the home list and opens
 * the new topic's content list.
 */
package com.lanvovia.administrator.cityface.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.model.UserInfo;
import com.lanvovia.administrator.cityface.presonl.SelectSingelPictureActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.utils.CommonUtil;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;

public class TopicCreateActivity extends BaseActivity implements
		View.OnClickListener {

	private  ImageView ivtopicimg;
	private EditText ettitle;
	private EditText ettipicintruduction;
	private Button btncreate;
	private PopupWindow pop_headimg;
	private File tempFile;
	private File saveFile;
	/**
	 * Crop output and upload source. The same fixed path is reused, so each crop replaces the
	 * previous cover.
	 */
	private File coverFile;
	private String path;
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	private static final String IMAGE_SAVE_NAME = "temp_save1_image.jpg";
	private static final int CODE_GALLERY_REQUEST = 160;//相册
	private static final int CODE_CAMERA_REQUEST = 161;//相机
	private static final int CODE_RESULT_REQUEST = 162;//裁切
	/**
	 * Crop output size in pixels, 480 by 480, matching the 1:1 aspect ratio requested in
	 * cropRawPhoto.
	 */
	private static int output_X = 480;
	private static int output_Y = 480;
	private String title;
	private String introduction;
	/**
	 * Null until the create request succeeds. After that, send_creat skips creating and only
	 * retries the cover upload.
	 */
	private String topicId;
	/**
	 * Set once a crop result arrives. When false, commit_photo finishes without uploading a cover.
	 */
	private boolean isSetimg = false;
	@Override
	protected void findViewById() {
		// setContentView has to run before initialize, because the view lookups there search the
		// layout set here.
		setContentView(R.layout.activity_topic_create);
		initialize();
	}

	@Override
	protected void initData() {
		ImageLoadUtil.init_imageLoader(this);
		tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
		saveFile = new File(Environment.getExternalStorageDirectory(),IMAGE_SAVE_NAME);
		// Fixed crop destination. cropRawPhoto deletes it before each crop, so the
		// exists-and-nonempty check in commit_photo only sees output of the latest crop.
		coverFile=new File("/sdcard/DCIM/Camera/cover_img");
	}

	@Override
	protected void initUI() {
		TextView tvcenter = (TextView) findViewById(R.id.title_center_text);
		tvcenter.setText("");

	}

	@Override
	protected void setListener() {
        ivtopicimg.setOnClickListener(this);
		btncreate.setOnClickListener(this);
	}

	 private void initialize() {
		  ivtopicimg= (ImageView) findViewById(R.id.iv_topic_img);
		  ettitle= (EditText) findViewById(R.id.et_title);
		  ettipicintruduction= (EditText) findViewById(R.id.et_tipic_intruduction);
		  btncreate= (Button) findViewById(R.id.btn_create);
	  }
	  /**
	    * 初始化popwindow
	    */
	private void init_popwindow() {
	       if (pop_headimg!=null&&pop_headimg.isShowing()) {

	        pop_headimg.dismiss();

	        }else{

	        View view= this.getLayoutInflater().inflate(R.layout.pop_headimg, null);
	        pop_headimg=  new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        pop_headimg.setOutsideTouchable(true);
	        pop_headimg.setAnimationStyle(R.style.DialogButtom);// 依附的动画 

	        pop_headimg.update();   
	        pop_headimg.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	        view.findViewById(R.id.photograph_tv).setOnClickListener(this);//拍照
	        view.findViewById(R.id.fromlocal_tv).setOnClickListener(this);//从相册选择
	       view.findViewById(R.id.cancel_tv).setOnClickListener(this);//取消

	        }

	  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topic_img:
			// Request code 112 is handled in onActivityResult, which reads the chosen path and
			// starts the crop.
			Intent intent = new Intent(TopicCreateActivity.this, SelectSingelPictureActivity.class);
			startActivityForResult(intent,112);
			break;
			case R.id.btn_create:
				 title=ettitle.getText().toString();
				 introduction=ettipicintruduction.getText().toString();
				 // An empty field shows a toast and stops here. Only a non-empty title and
				 // introduction reach send_creat, which checks them again.
				 if(title.equals("")){
					 ToastUtil.show(this,"主题标题不能为空");
					 break;
				 }else if (introduction.equals("")) {
					 ToastUtil.show(this,"主题简介不能为空");
					 break;
				 }
				else {
					send_creat();
				}

				break;
			case R.id.photograph_tv:
				choseHeadImageFromCameraCapture();

				pop_headimg.dismiss();
				break;
			case R.id.fromlocal_tv:
				choseHeadImageFromGallery();

				pop_headimg.dismiss();
				break;
			case R.id.cancel_tv:
				pop_headimg.dismiss();
				break;

			default:
			break;
		}
	}

	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	//裁剪图片，结果写入coverFile
	public void cropRawPhoto(Uri uri) {
		// Uses the system crop action. With return-data false, the cropped image goes to the
		// EXTRA_OUTPUT file instead of coming back in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		path = CommonUtil.getRealFilePath(TopicCreateActivity.this,uri);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		intent.putExtra("return-data", false);
		// Deleting first means that if the crop app writes nothing, commit_photo finds no file and
		// shows a toast instead of uploading an older image.
		coverFile.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(coverFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	private void setImageToHeadView() {
		MyLog.i("path = " + tempFile.getPath());
		ImageLoadUtil.clear();
		ImageLoadUtil.load_img_big("file://" + saveFile.getPath(),ivtopicimg);
		isSetimg = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is handled, so a cancelled pick or crop leaves the
		// current cover and isSetimg unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {

			case 112:
				// The picker returns a plain file path, which is wrapped in a file URI for the
				// crop intent. Cropping only starts when external storage is mounted.
				path = data.getStringExtra("intent_selected_picture");
				if (hasSdcard()) {
				cropRawPhoto(Uri.fromFile(new File(path)));
				} else {
				ToastUtil.show(this,"没有SDCard!");
				}
				break;
//  裁切完成返回的结果
				case CODE_RESULT_REQUEST:
				// Marks that a cover exists so that commit_photo uploads it, then shows coverFile
				// in the picture view.
				isSetimg = true;
				ImageLoadUtil.load_img_big("file://" + coverFile.getPath(),ivtopicimg);//另图片出现在点击的位置
			break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/*
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		// True only when the state is MEDIA_MOUNTED. Read-only, removed or unmounted storage all
		// count as unavailable.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 创建话题
	 */
	private void send_creat() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (title.equals("")) {
			ToastUtil.show(this, "标题不能为空");
		}else if (introduction.equals("")) {
			ToastUtil.show(this, "简介不能为空");
		} else if (topicId != null) {
			// An earlier tap made the topic and only its cover failed: upload the cover again
			// instead of making a second topic.
			commit_photo();
		} else {
			params.put("entity.title", title);					// 标题
			params.put("entity.content", introduction);					// 内容
			// Location, type and attribute are sent as empty strings. Only the title and content
			// carry user input.
			params.put("entity.longitude", "");					// 经度
			params.put("entity.latitudes", "");					// 纬度
			params.put("entity.subjectType.id", "");					// 类型
			params.put("entity.subjectAttribute.id", "");					// 属性

		// The dialog is dismissed in both callbacks, before parsing on success, so a parse error
		// still leaves the screen usable.
		showDialog();
		MyhttpClient.post(this, UrlConfig.CREATE_TOPIC, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtil.show(TopicCreateActivity.this,getResources().
								getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							String result = responseInfo.result;
							MyLog.i("话题创建返回", result);
							Gson gson = new Gson();
							// The data field of the reply holds the new topic id as a string.
							BaseModel<String> myBack = gson.fromJson(result,new TypeToken<BaseModel<String>>() {}.getType());

							if (myBack.isSuccess()) {
								// Saving the id before the upload means a failed upload leaves
								// topicId set, so the next tap on create only retries the cover.
								topicId = myBack.getData();
								commit_photo();
							} else {
								myBack.showMsg(TopicCreateActivity.this);
							}
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
							ToastUtil.show(TopicCreateActivity.this,getResources().
									getString(R.string.network_error));
						}
					}

				});
		}
	}

	/**
	 * 封面设置
	 */
	private void commit_photo() {
		// No cover was chosen, so the topic is complete without an upload.
		if (!isSetimg) {
			isCompelet();
		} else {
			RequestParams params = new RequestParams();
			// The topic already exists on the server at this point; this branch only shows a toast
			// and stays on this screen, where creating again retries the cover.
			if (coverFile.exists() && coverFile.length() > 0) {//判断是否裁切了
				// The cover is attached to the topic by objectId, so topicId must already be set
				// by a successful create.
				params.addBodyParameter("entity.objectType", "topicimg");
				params.addBodyParameter("entity.objectId", topicId);
				params.addBodyParameter("uploadedFile", coverFile);
				showDialog();
				MyhttpClient.post(this, UrlConfig.UPLOAD_HEADIMG, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException e, String s) {
								ToastUtil.show(TopicCreateActivity.this,getResources().getString(R.string.network_error));
								dismissDialog();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								dismissDialog();
								try {
									String result = responseInfo.result;
									MyLog.i("封面设置返回", result);
									Gson gson = new Gson();
									// Only isSuccess is read from this reply. The data type does
									// not affect the outcome.
									BaseModel<UserInfo> myBack = gson.fromJson(result,new TypeToken<BaseModel<UserInfo>>() {}.getType());
									if (myBack.isSuccess()) {
										isCompelet();
									} else {
										myBack.showMsg(TopicCreateActivity.this);
									}
								} catch (JsonSyntaxException e) {
									MyLog.i("json解析错误", e.toString());
									ToastUtil.show(TopicCreateActivity.this,getResources().getString(R.string.network_error));
								}
							}

						});
			} else {
				ToastUtil.show(this,"图片不存在");
			}
		}
	}

	/**
	 * Finishes creation: it shows a success toast and refreshes the home list through the static
	 * HomeFragment.instance, which must already be set. It then opens ContentListActivity for the
	 * new topic.
	 */
	private void isCompelet() {
		ToastUtil.show(this,"创建话题成功");
		HomeFragment.instance.rushData();
		HomeFragment.instance.listDown();
		Topic mTopic = new Topic();
		mTopic.setId(topicId);
		mTopic.setTitle(title);
		Intent intent = new Intent(this,ContentListActivity.class);
		Bundle mBundle= new Bundle();

		// The Topic carries only the id and title, passed as a Parcelable under the key topic_id.
		mBundle.putParcelable("topic_id",mTopic);
		intent.putExtras(mBundle);
		baseStartActivity(intent);
		// Finishing removes the form from the back stack, so going back from the content list does
		// not return to it.
		finish();
	}
}
