package com.obrira.kuke.ui.common.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.FileUtils;
import com.obrira.kuke.ui.common.fragment.dialog.ConfirmDialogFragment;
import com.obrira.kuke.ui.common.view.MediaView;
import com.obrira.kuke.utils.MediaUtils;
import com.obrira.kuke.vo.FileInfo;
import com.obrira.kuke.widget.CustomDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MediaEditFragment extends BaseFragment {
    /**
     * Request code for the multi-image picker; onActivityResult handles only results carrying it.
     */
    private static final int REQUEST_IMAGE=1;
    /**
     * Folder for recordings, created in onCreate; each recording is written to
     * AUDIO_DIR/recordName.
     */
    private static final String AUDIO_DIR=AppContext.CACHE_DIR+"/audio";
    private LinearLayout rootLayout;
    private EditText etDesc;
    private TextView tvRemain;
    private MediaView mediaView;
    private ImageButton imgBtnPhoto;
    private ImageButton imgBtnVoice;

    private MediaUtils mediaUtils;
    /**
     * File name of the current or last recording, set when recording starts and set to null when
     * starting fails or the user discards it.
     */
    private String recordName;

    private long startVoiceTime;//开始录音时间
    private long endVoiceTime;//结束录音时间

    /**
     * May be null, in which case confirming deletion of a remote recording only stops playback.
     */
    private OnDeleteListener listener;
    
    public interface OnDeleteListener{
        public void onDeleteAudio(String url);

        public void onDeleteImage(String url);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Makes sure the recording folder exists before any recording is written into it.
         FileUtils.mkdirs(AUDIO_DIR);
         mediaUtils=MediaUtils.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_media_edit,container,false);
        // initViews must run before addListener, which uses the views it assigns.
        initViews(view);
        addListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops recording and playback when the view goes away, so neither keeps running without a
        // screen; a new view starts out not recording.
        mediaUtils.stop();
        recording=false;
        mediaView.stopMusic();
    }

    private void initViews(View view){
        mediaView=(MediaView)view.findViewById(R.id.mediaView);
        rootLayout=(LinearLayout)view.findViewById(R.id.rootLayout);
        etDesc=(EditText)view.findViewById(R.id.etDesc);
        imgBtnVoice=(ImageButton)view.findViewById(R.id.imgBtnVoice);
        imgBtnPhoto=(ImageButton)view.findViewById(R.id.imgBtnPhoto);
        tvRemain=(TextView)view.findViewById(R.id.tvRemain);
    }
    
    /**
     * True from a successful mediaUtils.start until the next stop; the dialog button reads it to
     * decide whether to start or stop.
     */
    private boolean recording=false;

    /**
     * Built in addListener; mHandler looks up this dialog's child views, so messages 0 and 1 need
     * it created first.
     */
    CustomDialog recordDialog=null;

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that builds the fragment, normally the main thread, where view changes are allowed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Codes: 0 puts the dialog and mic icon into the recording state, 1 restores the idle
            // prompt, and any other code only resets the mic icon.
            switch(msg.what){
                  case 0://开始录音
                      TextView title=(TextView)recordDialog.findViewById(R.id.title);
                      TextView message=(TextView)recordDialog.findViewById(R.id.message);
                      ImageView image=(ImageView)recordDialog.findViewById(R.id.record_ico);
                      Button btn=(Button)recordDialog.findViewById(R.id.negativeButton);
                      title.setText("正在录音");
                      message.setVisibility(View.GONE);
                      image.setVisibility(View.VISIBLE);
                      image.setBackgroundResource(R.drawable.record);
                      //通过AnimationDrawable类来控制动画的显示
                      AnimationDrawable frameAnimation=(AnimationDrawable)image.getBackground();
                      frameAnimation.start();
                      btn.setText("结束录音");
                      imgBtnVoice.setImageResource(R.drawable.recording);
                    break;
                  case 1://录音完成
                      TextView title2=(TextView)recordDialog.findViewById(R.id.title);
                      TextView message2=(TextView)recordDialog.findViewById(R.id.message);
                      ImageView image2=(ImageView)recordDialog.findViewById(R.id.record_ico);
                      Button btn2=(Button)recordDialog.findViewById(R.id.negativeButton);
                      title2.setText("录音提示");
                      message2.setVisibility(View.VISIBLE);
                      image2.setVisibility(View.GONE);
                      btn2.setText("开始录音");
                      imgBtnVoice.setImageResource(R.drawable.mirophone_48);
                    break;
                  default:
                      imgBtnVoice.setImageResource(R.drawable.mirophone_48);
                    break;
            }
        }
    };

    private void addListener(){
        etDesc.addTextChangedListener(new TextWatcher(){
             @Override
             public void onTextChanged(CharSequence s,int start,int before,int count){

             }
            
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){

            }

            @Override
            public void afterTextChanged(Editable s){
                // Shows how many of 300 characters remain; e.g. 12 typed gives 还剩288字, and the
                // number turns negative if the text passes 300.
                tvRemain.setText("还剩"+(300-s.length())+"字");
            }
        });

        CustomDialog.Builder builder=new CustomDialog.Builder(getActivity());
        builder.setTitle("录音提示");
        builder.setMessage("请您做好录音准备\n点击[开始录音]按钮进行录音\n点击[结束录音]按钮完成录音");
        // The one button toggles: a click starts a recording when idle and stops it while
        // recording, and mHandler swaps its label to match.
        builder.setNegativeButton("开始录音",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (recording) {//终止录音
                            // The UI resets first, then the recorder stops and the end time is
                            // taken, so getAudioTime spans start to this click; saveRecorder then
                            // asks whether to keep the file.
                            mHandler.sendEmptyMessage(1);
                            mediaUtils.stop();
                            endVoiceTime=System.currentTimeMillis();
                            recording=false;
                            dialog.dismiss();
                            saveRecorder();
                        } else {//开始录音
                            try {
                                mHandler.sendEmptyMessage(0);
                                // Names the file after the current time in milliseconds plus .amr;
                                // startVoiceTime is set only after start returns, so a failed
                                // start leaves it unchanged.
                                recordName = System.currentTimeMillis()+".amr";
                                mediaUtils.start(AUDIO_DIR+"/"+recordName);
                                startVoiceTime = System.currentTimeMillis();
                                recording = true;
                            } catch (IOException e) {
                                // Message 1 undoes the recording UI that message 0 already showed;
                                // recordName is cleared because no file was recorded, and
                                // recording stays false.
                                mHandler.sendEmptyMessage(1);
                                dialog.dismiss();
                                e.printStackTrace();
                                getAppContext().showToastShort("启动录音失败");
                                recordName = null;
                            }
                        }
                    }
                });

        recordDialog=builder.create();
        
        imgBtnVoice.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v){
                 recordDialog.show();
             }
        });
        
        imgBtnPhoto.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v){
                 // Caps images at five: with 3 already shown the picker may return 2 more; with 5
                 // or more it is not opened.
                 if(mediaView.getImageCount()>=5){
                     getAppContext().showToastShort("最多只能选择5张图片");
                 }else{
                     toSelectImages(5-mediaView.getImageCount());
                 }
             }
        });

        mediaView.viewImages(getActivity(),true);
        
        mediaView.setOnAudioDeleteListener(new View.OnLongClickListener(){
             @Override
             public boolean onLongClick(View v){
                 ConfirmDialogFragment dialogFragment=ConfirmDialogFragment.newInstance("提示","确认删除该录音吗？");
                 dialogFragment.setOnClickListener(new DialogInterface.OnClickListener(){
                                                       @Override
                                                       public void onClick(DialogInterface dialog,int which){
                                                           mediaView.stopMusic();
                                                           String audioPath=mediaView.getAudioPath();
                                                           if(audioPath.startsWith("http://")){//网络地址
                                                               if(listener!=null){
                                                                   listener.onDeleteAudio(audioPath);
                                                               }
                                                           }else{
                                                               FileUtils.delFile(audioPath);
                                                               mediaView.setAudioPath(null);
                                                           }
                                                       }

                                                   }
                 );
                        
                 dialogFragment.show(getChildFragmentManager(),"ConfirmDialogFragment");
                 // Returning true consumes the long press.
                 return true;
             }
        });
    }
    
    /**
     * Asks whether to keep the finished recording; back and outside taps cannot dismiss it, so the
     * user picks save, which gives mediaView the local path, or discard, which deletes the file
     * and clears recordName.
     */
    public void saveRecorder(){
        ConfirmDialogFragment dialogFragment=ConfirmDialogFragment.newInstance("提示","确认保存该录音吗？");
        dialogFragment.setCancelable(false);
        dialogFragment.setOnClickListener(new DialogInterface.OnClickListener(){
                                              @Override
                                              public void onClick(DialogInterface dialog,int which){
                                                  // Reads recordName at click time, so it must still
                                                  // name the recording just stopped.
                                                  mediaView.setAudioPath(getLocalAudioPath());
                                              }

                                          }
        );
        dialogFragment.setOnCancelClickListener(new DialogInterface.OnClickListener(){
                                                    @Override
                                                    public void onClick(DialogInterface dialog,int which){
                                                        FileUtils.delFile(getLocalAudioPath());
                                                        recordName=null;
                                                    }
                                                }
        );
           
        dialogFragment.show(getChildFragmentManager(),"ConfirmDialogFragment");
    }
    
    /**
     * Built from recordName; when recordName is null the path ends in /null.
     */
    private String getLocalAudioPath(){
        return AUDIO_DIR+"/"+recordName;
    }

    private String getAudioURI(){
        String audio=mediaView.getAudioPath();
        if(audio!=null&&!audio.startsWith("http://")){
            return ImageDownloader.Scheme.FILE.wrap(audio);
        }else{
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Ignores cancelled or failed results.
        if(resultCode==Activity.RESULT_OK){
            switch(requestCode){
                 case REQUEST_IMAGE://多图选择
                     ArrayList<String> selectPaths=data.getStringArrayListExtra("select_result");
                     for(int i=0;i<selectPaths.size();i++){
                         String uri=ImageDownloader.Scheme.FILE.wrap(selectPaths.get(i));
                         selectPaths.set(i,uri);
                     }
                     mediaView.addImages(selectPaths);
                     break;
            }
        }
    }

    /**
     * getDesc, setDesc and setBackground use views set in initViews, so they need onCreateView to
     * have run; only setError checks for a missing view.
     */
    public String getDesc(){
        return etDesc.getText().toString();
    }

    public void setError(String text){
        if(etDesc!=null){
            etDesc.setError(text);
        }
    }

    public void setDesc(String text){
        etDesc.setText(text);
    }

    public void setBackground(int resId){
        rootLayout.setBackgroundResource(resId);
    }

    /**
     * Keeps the entries of the list from mediaView.getImages that start with file:/ and removes
     * the rest, such as http addresses, from that list; the local recording URI is then added when
     * there is one.
     */
    public List<String> getURIs(){
        List<String> uploadFiles=mediaView.getImages();//获取编辑界面的所有照片
        for(Iterator<String> it=uploadFiles.iterator();it.hasNext(); ){
            if(!it.next().startsWith("file:/")){
                it.remove();
            }
        }
        String recordPath=getAudioURI();//获取录音存放地址
        if(recordPath!=null){
            uploadFiles.add(recordPath);
        }
        return uploadFiles;
    }

    public int getAudioTime(){
        // Rounds the last recording's length up to whole seconds, e.g. 2300 ms gives 3; before any
        // recording both times are 0, giving 0.
        long time=(long)Math.ceil((endVoiceTime-startVoiceTime)/1000.0);
        return (int)time;
    }

    /**
     * 跳转到多图选择界面
     */
    public void toSelectImages(int maxSelectCount){
        Intent intent=new Intent(getActivity(),MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera",getAppContext().checkCamera());
        // 最大可选择图片数量
        intent.putExtra("max_select_count",maxSelectCount);
        // 设置选择模式：1为多选
        intent.putExtra("select_count_mode",1);
        // Started from the fragment so the result comes back to this fragment's onActivityResult
        // under REQUEST_IMAGE.
        startActivityForResult(intent,REQUEST_IMAGE);
    }

    public void setFileInfos(List<FileInfo> fileInfos){
        mediaView.setFileInfos(fileInfos);
    }

    public void setFilePath(List<String> fileList){
        mediaView.setFilepath(fileList);
    }

    public void setOnDeleteListener(OnDeleteListener listener){
        // Replaces any earlier listener; null turns off the remote-delete callback.
        this.listener=listener;
    }
}
