/*
 * Shows the logged-in user's profile and lets them change nickname, name, sex, email, address and
 * avatar. onCreate tries a background load of the profile, and onResume fills the views from the
 * UserProfile stored through AppHelper. Each text edit opens SingleEditUI and comes back through
 * onActivityResult under its own request code. A value that differs from the stored one is sent as
 * a change request by UserInfoUploadTask. setUserInfoField writes one field value into both the
 * stored profile and its view. The avatar is picked, cropped and saved only locally, as a PNG
 * named after the account.
 */
package com.evtemex.chinapost.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.Gender;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.widget.ContentDialog;
import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.ImageViewUtils;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserInfoUI extends BaseUI{
    /**
     * Field view id and value of the latest change request, set by updateUserInfo before its
     * upload task starts; each new request overwrites them.
     */
    String requestValue;
    int requestCode;
    /**
     * Used by message dialog 109: dialogView is its inflated layout and dialogMessage the text put
     * into it each time it is shown, if both are set.
     */
    private View dialogView;
    private String dialogMessage;
    /**
     * Sex chooser layout, inflated once by onCreateDialog(100) and searched again by
     * onPrepareDialog, which needs it to exist already.
     */
    private View sexSelectView;
    /**
     * Builds one change request from the profile uid, the session account, the server field name
     * and the new value, then runs it on a new UserInfoUploadTask. The view id doubles as
     * requestCode, e.g. R.id.modules_login_userinfo_email with field "Email", the same id
     * setUserInfoField switches on.
     */
    private void updateUserInfo(int requestCode,String requestField,String requestValue){
        this.requestCode=requestCode;
        this.requestValue=requestValue;
        UserProfile userProfile=AppHelper.getUserProfile(this);
        UserSession userSession=AppHelper.getUserSession(context);
        ApiRequest request= RequestBuilder.buildUserInfoChange(userProfile.uid,userSession.account,requestField,this.requestValue);
        new UserInfoUploadTask(this).execute(new ApiRequest[]{request});
    }

    /**
     * Shows the cropped bitmap at once, then writes it as a PNG into the avatar directory and
     * records the file name in the saved profile. If creating or opening the file throws, the
     * error is printed and the profile's avatar stays as it was, though the header already shows
     * the new image.
     */
    private void saveAvatar(Bitmap avatar){
        ImageView imageView=(ImageView)findViewById(R.id.modules_login_userinfo_header);
        imageView.setImageBitmap(avatar);
        FileOutputStream out=null;
        try{
            File dir=AppHelper.getAvatarDir(this);
            UserProfile userProfile=AppHelper.getUserProfile(this);
            String account=AppHelper.getUserSession(context).account;

            // Same name loadAvatar reads back, e.g. account "abc" gives "abc.png";
            // FileOutputStream truncates an existing file, so a new avatar replaces the old one.
            String fileName=account+".png";
            File file=new File(dir,fileName);
            if(!file.exists()){
                file.createNewFile();
            }
            out=new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);//将图像进行压缩
            userProfile.avatar=fileName;
            AppHelper.saveUserProfile(userProfile, this);
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            // out is still null if the file could not be created or opened, so only a stream that
            // was opened gets closed.
            if(out!=null){
                try{
                    out.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 剪切图片
     */
    private void cropImage(Uri uri){
        // 去裁剪
        Intent intent=new Intent();
        // Asks a crop activity for a square 150x150 image. Because of "return-data", the result
        // comes back as the Bitmap extra "data" instead of a file, under request code 10006.
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 10006);
    }

    /**
     * Sends a change only when the new nickname differs from the stored one, treating null and ""
     * alike. Both empty returns at once. A null new value becomes "" first, so clearing "Tom"
     * sends "" while clearing an unset nickname sends nothing. An unchanged value, e.g. "Tom" to
     * "Tom", also sends nothing.
     */
    private void editNickName(String nickName){
        UserProfile user=AppHelper.getUserProfile(this);
        String oldNickName=user.nickName;
        if(TextUtils.isEmpty(oldNickName)&&TextUtils.isEmpty(nickName)){
            return;
        }
        if(TextUtils.isEmpty(nickName)){
            nickName="";
        }
        if(!nickName.equals(oldNickName)){
            updateUserInfo(R.id.modules_login_userinfo_nickname,"NickName",nickName);
        }
    }

    /**
     * Same compare rule as editNickName, sent as field "UserName" under the user name view id.
     */
    private void editUserName(String userName){
        UserProfile user=AppHelper.getUserProfile(this);
        String oldUserName=user.userName;
        if(TextUtils.isEmpty(oldUserName)&&TextUtils.isEmpty(userName)){
            return;
        }
        if(TextUtils.isEmpty(userName)){
            userName="";
        }
        if(!userName.equals(oldUserName)){
            updateUserInfo(R.id.modules_login_userinfo_username,"UserName",userName);
        }
    }

    /**
     * Same compare rule, sent as field "Sex". Unlike the other edit methods, which are private and
     * called only from onActivityResult, this one is package-visible.
     */
    final void editSex(String sex){
        UserProfile user=AppHelper.getUserProfile(this);
        String oldSex=user.sex;
        if(TextUtils.isEmpty(oldSex)&&TextUtils.isEmpty(sex)){
            return;
        }
        if(TextUtils.isEmpty(sex)){
            sex="";
        }
        if(!sex.equals(oldSex)){
            updateUserInfo(R.id.modules_login_userinfo_sex,"Sex",sex);
        }
    }

    /**
     * Same compare rule, sent as field "Email".
     */
    private void editEmail(String email){
        UserProfile user=AppHelper.getUserProfile(this);
        String oldEmail=user.email;
        if(TextUtils.isEmpty(oldEmail)&&TextUtils.isEmpty(email)){
            return;
        }
        if(TextUtils.isEmpty(email)){
            email="";
        }
        if(!email.equals(oldEmail)){
            updateUserInfo(R.id.modules_login_userinfo_email, "Email", email);
        }
    }

    /**
     * Same compare rule, sent as field "Address".
     */
    private void editAddress(String address){
        UserProfile user=AppHelper.getUserProfile(this);
        String oldAddr=user.address;
        if(TextUtils.isEmpty(oldAddr)&&TextUtils.isEmpty(address)){
            return;
        }
        if(TextUtils.isEmpty(address)){
            address="";
        }
        if(!address.equals(oldAddr)){
            updateUserInfo(R.id.modules_login_userinfo_address, "Address", address);
        }
    }

    /**
     * Shows the saved avatar for the trimmed account, e.g. "abc" loads "abc.png" through
     * AppHelper.getAvatarFile. A null or blank account, a null file or a missing file all return
     * without touching the header, so it keeps whatever image it had.
     */
    private void loadAvatar(String account){
        if(account==null){
            return;
        }
        String accountValue=account.trim();
        if(TextUtils.isEmpty(accountValue)){
            return;
        }
        Logger.error(tag, "avatar[" + accountValue + "]");
        File file=AppHelper.getAvatarFile(this, accountValue+".png");
        if(file!=null&&file.exists()){
            ImageViewUtils.setImageBitmap(this, R.id.modules_login_userinfo_header, BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(){
        TextViewUtils.setTextResource(this, R.id.modules_titlebar_title, R.string.login_userinfo_title);
        // The left title-bar button acts as back; onClickGoBack finishes this screen.
        ViewUtils.show(this, R.id.modules_titlebar_button_left);
        // 加载个人信息
        loadUserInfo();
    }

    /**
     * Not logged in: opens login and closes this screen. No network: shows the error and loads
     * nothing. Otherwise the current session is handed to a new UserInfoLoadTask.
     */
    private void loadUserInfo(){
        if(!AppHelper.isLoggedIn(context)){
            gotoLogin();
            // finish() drops this screen from the back stack, so leaving login does not return to
            // a profile with no session.
            finish();
        }else if(!NetworkUtil.isNetworkAvailable(this)){
            showNetworkError();
        }else{
            new UserInfoLoadTask(this).execute(new UserSession[]{AppHelper.getUserSession(context)});
        }
    }

    /**
     * Fills every view from the stored profile, not from the server, so it shows whatever was last
     * saved. Empty nickname, name and email and a null address become "" to clear old text; the
     * service number is set as is.
     */
    final void showUserInfo(){
        UserProfile user=AppHelper.getUserProfile(this);
        String account=AppHelper.getUserSession(context).account;
        String nickName=user.nickName;
        String userName=user.userName;
        String address=user.address;
        String email=user.email;
        String sex=user.sex;
        String avatar=user.avatar;
        String serviceNo=user.servno;
        Logger.error(tag, "account[" + account + "], nickName[" + nickName + "], userName[" + userName + "], avatar[" + avatar + "], address[" + address
                + "]");
        loadAvatar(account);
        TextViewUtils.setText(this, R.id.modules_login_userinfo_account, account);
        if(!TextUtils.isEmpty(nickName)){
            TextViewUtils.setText(this, R.id.modules_login_userinfo_nickname, nickName);
        }else{
            TextViewUtils.setText(this, R.id.modules_login_userinfo_nickname, "");
        }
        if(!TextUtils.isEmpty(userName)){
            TextViewUtils.setText(this, R.id.modules_login_userinfo_username, userName);
        }else{
            TextViewUtils.setText(this, R.id.modules_login_userinfo_username, "");
        }

        if(!TextUtils.isEmpty(email)){
            TextViewUtils.setText(this, R.id.modules_login_userinfo_email, email);
        }else{
            TextViewUtils.setText(this, R.id.modules_login_userinfo_email, "");
        }

        // Female and Male codes show their labels, and any other non-empty code shows UnKnown; an
        // empty sex skips the view and leaves its previous text.
        if(!TextUtils.isEmpty(sex)){
            if(Gender.Female.code.equals(sex)){
                TextViewUtils.setTextResource(this, R.id.modules_login_userinfo_sex, Gender.Female.labelResId);
            }else if(Gender.Male.code.equals(sex)){
                TextViewUtils.setTextResource(this, R.id.modules_login_userinfo_sex, Gender.Male.labelResId);
            }else{
                TextViewUtils.setTextResource(this, R.id.modules_login_userinfo_sex, Gender.UnKnown.labelResId);
            }
        }

        if(address!=null){
            TextViewUtils.setText(this, R.id.modules_login_userinfo_address, address);
        }else{
            TextViewUtils.setText(this, R.id.modules_login_userinfo_address, "");
        }

        TextViewUtils.setText(this, R.id.userinfo_ui_serviceno, serviceNo);
    }

    /**
     * Writes one field into the stored profile and its view, picked by the same view id that
     * updateUserInfo keeps in requestCode, then saves the profile. An id that matches no branch
     * still re-saves the profile unchanged.
     */
    public void setUserInfoField(int fieldId,String fieldValue){
        UserProfile user=AppHelper.getUserProfile(this);
        if(R.id.modules_login_userinfo_nickname==fieldId){
            user.nickName=fieldValue;
            TextViewUtils.setText(this, R.id.modules_login_userinfo_nickname, fieldValue);
        }else if(R.id.modules_login_userinfo_username==fieldId){
            user.userName=fieldValue;
            TextViewUtils.setText(this, R.id.modules_login_userinfo_username, fieldValue);
        }else if(R.id.modules_login_userinfo_sex==fieldId){
            Logger.error(tag, "修改用户性别.");
            user.sex=fieldValue;
            // Unlike showUserInfo, an empty value here falls through to the UnKnown label.
            if(Gender.Female.code.equals(fieldValue)){
                TextViewUtils.setTextResource(this, R.id.modules_login_userinfo_sex, Gender.Female.labelResId);
            }else if(Gender.Male.code.equals(fieldValue)){
                TextViewUtils.setTextResource(this, R.id.modules_login_userinfo_sex, Gender.Male.labelResId);
            }else{
                TextViewUtils.setTextResource(this, R.id.modules_login_userinfo_sex, Gender.UnKnown.labelResId);
            }
        }else if(R.id.modules_login_userinfo_email==fieldId){
            user.email=fieldValue;
            TextViewUtils.setText(this, R.id.modules_login_userinfo_email, fieldValue);
        }else if(R.id.modules_login_userinfo_address==fieldId){
            user.address=fieldValue;
            TextViewUtils.setText(this, R.id.modules_login_userinfo_address, fieldValue);
        }
        AppHelper.saveUserProfile(user, this);
    }

    @Override
    public void reload(){
        // After BaseUI's reload, the login and network checks run again, and a fresh load starts
        // if both pass.
        super.reload();
        loadUserInfo();
    }

    /**
     * 修改不同的项目内容
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Request codes 10001 to 10004 match the four edit click handlers. They are handled only
        // with result code 2034, and the new text is read from "edit_textvalue". Every branch
        // that matches reads from data.
        if(2034==resultCode&&10001==requestCode){
            // 昵称
            editNickName(data.getStringExtra("edit_textvalue"));
        }else if(2034==resultCode&&10002==requestCode){
            // 名字
            editUserName(data.getStringExtra("edit_textvalue"));
        }else if(2034==resultCode&&10003==requestCode){
            // 地址
            editAddress(data.getStringExtra("edit_textvalue"));
        }else if(2034==resultCode&&10004==requestCode){
            // 邮箱
            editEmail(data.getStringExtra("edit_textvalue"));
        }else if(RESULT_OK==resultCode&&10005==requestCode){
            // 跳转到剪切界面
            cropImage(data.getData());
        }else if(RESULT_OK==resultCode&&10006==requestCode){
            // 保存头像
            saveAvatar(data.getParcelableExtra("data"));
        }else if(9023==requestCode&&RESULT_OK==resultCode){
            // Request code 9023 expects a Bitmap in the "data" extra; insertImage stores it in the
            // MediaStore and returns its content URI string, or null when storing fails.
            Bitmap bitmap=data.getParcelableExtra("data");
            String inserted=MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            // 去裁剪 (nothing to crop when the picture could not be stored)
            if(inserted!=null){
                cropImage(Uri.parse(inserted));
            }
        }

        // Every result, handled above or not, is still passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Edits the address in SingleEditUI in multi-line mode, at most 180 chars, prefilled with the
     * stored value; the result comes back under 10003 to editAddress.
     */
    @OnClick(value=R.id.modules_login_userinfo_address)
    public void onClickAddr(View v){
        UserProfile userProfile=AppHelper.getUserProfile(this);
        Intent editIntent=new Intent(UserInfoUI.this, SingleEditUI.class);
        editIntent.putExtra("singleedit_view_title", getString(R.string.modules_setting_title_userinfo_address));
        editIntent.putExtra("singleedit_view_text_maxlength", 180);
        editIntent.putExtra("editLineType", "multiedit");
        editIntent.putExtra("edit_defaulttext", userProfile.address);
        startActivityForResult(editIntent, 10003);
    }

    /**
     * Email edit: single line, at most 60 chars, result under 10004 to editEmail.
     */
    @OnClick(value=R.id.modules_login_userinfo_email)
    public void onClickEmail(View v){
        UserProfile userProfile=AppHelper.getUserProfile(this);
        Intent editIntent=new Intent(UserInfoUI.this, SingleEditUI.class);
        editIntent.putExtra("singleedit_view_title", getString(R.string.modules_setting_title_userinfo_email));
        editIntent.putExtra("singleedit_view_text_maxlength", 60);
        editIntent.putExtra("editLineType", "singleedit");
        editIntent.putExtra("edit_defaulttext", userProfile.email);
        startActivityForResult(editIntent, 10004);
    }

    @OnClick(value=R.id.modules_titlebar_button_left)
    public void onClickGoBack(View view){
        finish();
    }

    /**
     * First step of the avatar chain: the gallery pick returns under 10005, cropImage's result
     * under 10006, and then saveAvatar runs.
     */
    @OnClick(value=R.id.modules_login_userinfo_header)
    public void onClickHeaderAvator(View v){
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10005);
    }

    /**
     * Nickname edit: single line, at most 12 chars, result under 10001 to editNickName.
     */
    @OnClick(value=R.id.modules_login_userinfo_nickname)
    public void onClickNickName(View v){
        UserProfile userProfile=AppHelper.getUserProfile(this);
        Intent editIntent=new Intent(UserInfoUI.this, SingleEditUI.class);
        editIntent.putExtra("singleedit_view_title", getString(R.string.modules_setting_title_userinfo_nickname));
        editIntent.putExtra("singleedit_view_text_maxlength", 12);
        editIntent.putExtra("editLineType", "singleedit");
        editIntent.putExtra("edit_defaulttext", userProfile.nickName);
        startActivityForResult(editIntent, 10001);
    }

    /**
     * showDialog(100) builds the chooser once through onCreateDialog and calls onPrepareDialog
     * before every showing, which marks the current sex.
     */
    @OnClick(value=R.id.modules_login_userinfo_sex)
    public void onClickSex(View v){
        showDialog(100);
    }

    /**
     * User name edit: single line, at most 35 chars, result under 10002 to editUserName.
     */
    @OnClick(value=R.id.modules_login_userinfo_username)
    public void onClickUserName(View v){
        UserProfile userProfile=AppHelper.getUserProfile(this);
        Intent editIntent=new Intent(UserInfoUI.this, SingleEditUI.class);
        editIntent.putExtra("singleedit_view_title", getString(R.string.modules_setting_title_userinfo_username));
        editIntent.putExtra("singleedit_view_text_maxlength", 35);
        editIntent.putExtra("editLineType", "singleedit");
        editIntent.putExtra("edit_defaulttext", userProfile.userName);
        startActivityForResult(editIntent, 10002);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout is set before ViewInjector.inject and before initTitleBar, which looks up
        // views of this layout by id.
        setContentView(R.layout.user_info_ui);
        ViewInjector.inject(this);
        initTitleBar();
    }

    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog=null;
        // Id 100 builds the sex chooser, giving each row a click listener that holds both check
        // images. Id 109 wraps a plain message layout. Both dialogs cancel on back or on an
        // outside touch; any other id returns null.
        switch(id){
            // 修改用户信息，性别
            case 100:
                sexSelectView=getLayoutInflater().inflate(R.layout.modules_userinfo_sex_select, null);
                View femaleSelectTagView=sexSelectView.findViewById(R.id.modules_userinfo_sex_select_female_tag);
                View maleSelectTagView=sexSelectView.findViewById(R.id.modules_userinfo_sex_select_male_tag);
                ImageView femaleSelectImageView=(ImageView)femaleSelectTagView.findViewById(R.id.modules_userinfo_sex_select_female_img);
                ImageView maleSelectImageView=(ImageView)maleSelectTagView.findViewById(R.id.modules_userinfo_sex_select_male_img);
                femaleSelectTagView.setOnClickListener(new GenderFemaleClickListener(this, femaleSelectImageView, maleSelectImageView));
                maleSelectTagView.setOnClickListener(new GenderMaleClickListener(this, femaleSelectImageView, maleSelectImageView));
                dialog=new ContentDialog(this, sexSelectView);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
            case 109:
                dialogView=getLayoutInflater().inflate(R.layout.modules_dialog2, null);
                dialog=new ContentDialog(this, dialogView);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id,Dialog dialog){
        switch(id){
            case 100:
                UserProfile userProfile=AppHelper.getUserProfile(this);
                View femaleSelectTagView=sexSelectView.findViewById(R.id.modules_userinfo_sex_select_female_tag);
                View maleSelectTagView=sexSelectView.findViewById(R.id.modules_userinfo_sex_select_male_tag);
                ImageView femaleSelectImageView=(ImageView)femaleSelectTagView.findViewById(R.id.modules_userinfo_sex_select_female_img);
                ImageView maleSelectImageView=(ImageView)maleSelectTagView.findViewById(R.id.modules_userinfo_sex_select_male_img);
                Logger.error(tag, "User Sex[" + userProfile.sex + "]");
                // Checks the image for the stored sex and clears the other; for any other code
                // both images keep the state they last had.
                if(Gender.Female.code.equals(userProfile.sex)){
                    femaleSelectImageView.setImageResource(R.drawable.select_checked);
                    maleSelectImageView.setImageResource(R.drawable.select_normal);
                }else if(Gender.Male.code.equals(userProfile.sex)){
                    femaleSelectImageView.setImageResource(R.drawable.select_normal);
                    maleSelectImageView.setImageResource(R.drawable.select_checked);
                }
                break;
            case 109:
                // Text is replaced only when both the layout and dialogMessage are set; otherwise
                // the dialog keeps the layout's text or the last text it showed.
                if(dialogView!=null&&dialogMessage!=null){
                    TextView contentTextView=(TextView)dialogView.findViewById(R.id.modules_dialog_text);
                    contentTextView.setText(dialogMessage);
                }
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume(){
        // Runs each time the screen comes back, e.g. after SingleEditUI or the crop returns, so
        // the views show the saved profile before any load finishes.
        showUserInfo();
        super.onResume();
    }
}
