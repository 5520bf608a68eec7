/*
 * Shows a one-time consent dialog that cannot be cancelled, with links to the user agreement and
 * the privacy policy, and remembers acceptance in shared preferences. If acceptance was stored
 * earlier, show calls agree at once and builds no dialog. Otherwise the dialog's two buttons are
 * the only way out: agree stores the flag and continues, and disagree ends the process.
 */
package com.oo.sdk.commonlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalbetia.gem.core.utils.IdentifierGetter;

public class DialogAgreement {
    /**
     * Callbacks for the user's choice; once acceptance is stored, agree also runs at once on every
     * later show.
     */
    public interface AgreementListener{
        void agree();
        void disagree();
    }
    public static void show(final Activity activity,final AgreementListener listener)
    {
        // The preference file and the key share one name; when the key is absent, the default
        // false means the dialog is shown.
        final SharedPreferences sp = activity.getSharedPreferences("agreementResult", Context.MODE_PRIVATE);
        final boolean agreement = sp.getBoolean("agreementResult", false);
        if(agreement){
            listener.agree();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        //加载dialog的layout布局文件
        View viewDialog = inflater.inflate(IdentifierGetter.getLayoutIndentifier(activity, "dialog_agreement_privacy_show"), null);
        //获取控件id,并设置点击事件等

        TextView tv_agreement_privacy = viewDialog.findViewById(IdentifierGetter.getIDIndentifier(activity, "tv_agreement_privacy"));
        TextView tv_agreement_privacy2 = viewDialog.findViewById(IdentifierGetter.getIDIndentifier(activity, "tv_agreement_privacy2"));
        TextView tv_agreement_privacy3 = viewDialog.findViewById(IdentifierGetter.getIDIndentifier(activity, "tv_agreement_privacy3"));
        TextView tv_agreement_privacy4 = viewDialog.findViewById(IdentifierGetter.getIDIndentifier(activity, "tv_agreement_privacy4"));
        TextView tv_agreement_privacy6 = viewDialog.findViewById(IdentifierGetter.getIDIndentifier(activity, "tv_agreement_privacy6"));

        Button btn_agree = viewDialog.findViewById(IdentifierGetter.getIDIndentifier(activity, "btn_agree"));
        Button btn_disagree = viewDialog.findViewById(IdentifierGetter.getIDIndentifier(activity, "btn_disagree"));


        Dialog dialog = new Dialog(activity, IdentifierGetter.getStyleIdentifier(activity,"dialog"));
        dialog.setContentView(viewDialog);
        // Not cancelable, so the back key and taps outside cannot close the dialog without a
        // choice.
        dialog.setCancelable(false);

        tv_agreement_privacy.setText("阅读完整的");
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond
        // to taps; without the movement method the text shows but does not open.
        tv_agreement_privacy2.setText(Html.fromHtml("<a href='http://www.agreements.example/useragreement.html'>《用户协议》</a>"));
        tv_agreement_privacy2.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agreement_privacy3.setText("和");
        tv_agreement_privacy4.setText(Html.fromHtml("<a href='http://www.agreements.example/privacy.html'>《隐私政策》</a>"));
        tv_agreement_privacy4.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agreement_privacy6.setText("了解详细内容。");



        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();//获取编辑器
                editor.putBoolean("agreementResult", true);
                // apply writes to disk in the background but updates the in-memory value at once,
                // so a show call made right after already sees the stored acceptance.
                editor.apply();
                dialog.dismiss();
                listener.agree();
            }
        });
        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the process is killed; only the work it finishes
                // synchronously is certain to happen.
                listener.disagree();
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Only portrait gets an explicit size, and in any other orientation the window keeps the
        // sizes from the dialog style. For example, a 1080 x 2340 portrait screen gives a 900 x
        // 936 window.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
        }else if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            params.width = dm.widthPixels * 5 / 6;
            params.height = dm.heightPixels * 2 / 5;
        }

        dialog.getWindow().setAttributes(params);//应用窗口尺寸
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置透明背景

        dialog.show();
    }
}
