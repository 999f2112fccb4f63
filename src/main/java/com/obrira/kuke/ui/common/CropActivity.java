/*
 * Abstract activity base for getting a picture by camera or gallery and cropping it through the
 * CropHelper library. It owns one CropParams and, as the CropHandler, hands the library those
 * params and itself. Every onActivityResult goes to CropHelper.handleResult. showChoosePhotoDialog
 * is the entry point that picks cropFromCapture or cropFromGallery.
 */
package com.obrira.kuke.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.fragment.dialog.ItemsDialogFragment;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public abstract class CropActivity extends BaseActivity implements CropHandler{
    private static final String TAG=CropActivity.class.getName();

    /**
     * One CropParams for the activity's whole life; its uri is where crop output goes, and it is
     * cleared on destroy and before each gallery crop.
     */
    private final CropParams mCropParams=new CropParams();

    @Override
    public void onCropCancel() {
        getAppContext().showToastShort("已取消选择");
    }

    @Override
    public void onCropFailed(String message) {
        Log.e(TAG,message);
        getAppContext().showToastShort("裁剪图像失败");
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        if(getCropParams()!=null){
            // Deletes the cached crop file at mCropParams.uri before the activity is torn down.
            CropHelper.clearCachedCropFile(mCropParams.uri);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to CropHelper so it can report
        // cancel, failure or success through this CropHandler.
        CropHelper.handleResult(this,requestCode,resultCode,data);
    }

    public void cropFromCapture() {
        Intent intent=CropHelper.buildCaptureIntent(mCropParams.uri);
        // REQUEST_CAMERA is used for capture and REQUEST_CROP for the gallery. Both results come
        // back through onActivityResult to CropHelper.
        startActivityForResult(intent,CropHelper.REQUEST_CAMERA);
    }

    public void cropFromGallery() {
        // Removes any earlier crop output at the same uri before a new gallery crop starts.
        CropHelper.clearCachedCropFile(mCropParams.uri);
        Intent intent=CropHelper.buildCropFromGalleryIntent(mCropParams);
        startActivityForResult(intent,CropHelper.REQUEST_CROP);
    }

    public void showChoosePhotoDialog() {
        String[] itemList= getResources().getStringArray(R.array.icon_choose);
        ItemsDialogFragment dialogFragment=ItemsDialogFragment.newInstance(itemList);
        dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,int which){
                  // Item 0 of R.array.icon_choose must be the camera entry and is used only if a
                  // camera is available; every other index goes to the gallery.
                  switch (which){
                      case 0://相机获取
                          if(getAppContext().checkCamera()){
                              cropFromCapture();
                          }else{
                              getAppContext().showToastShort("当前相机不可用");
                          }
                          break;
                      default://相册获取
                          cropFromGallery();
                          break;
                  }
              }

        });
        dialogFragment.show(getSupportFragmentManager(),"ItemsDialogFragment");
    }

}
