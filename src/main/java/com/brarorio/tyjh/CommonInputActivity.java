/*
 * Shows a code-built prompt with a title, one text field and confirm and cancel buttons, then
 * hands accepted text to Unity. The static title and inputType are read only in onCreate, so a
 * caller must set them before starting the activity; changing them later does not affect a screen
 * that is already open. On confirm, the text is checked first for emptiness and then by
 * isSpecialChar. Only text that passes both is sent, and the activity then finishes with
 * RESULT_OK; otherwise a toast appears and the screen stays open.
 */
package com.brarorio.tyjh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonInputActivity extends Activity {

    private Context mContext;
    /**
     * Read once in onCreate; the title view's length filter keeps at most 10 characters of it.
     */
    public static String title  = "请输入：";
    public static int inputType = InputType.TYPE_CLASS_TEXT; // 1
    public static int ID = 200003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        RelativeLayout reLayout=new RelativeLayout(this);/*
    窗口布局*/
        TextView textTitle=new TextView(this);
        textTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        textTitle.setText(title);
        textTitle.setTextColor(Color.WHITE);
        // The size comes from a dimen resource looked up by the name x14 in this package; if no
        // such resource exists, getIdentifier yields 0 and getDimension throws, so the screen
        // never opens.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(getResources().getIdentifier("x14", "dimen", mContext.getPackageName())));
        textTitle.setPadding(20,40,20,40);
        RelativeLayout.LayoutParams paramsTitle=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.addRule(RelativeLayout.ALIGN_TOP);
        reLayout.addView(textTitle, paramsTitle);

        final EditText edittext = new EditText(this);/*
    窗口输入部分，这里设计必要输入限制*/
        edittext.setHeight(70);
        // Both sizes are in pixels, so the field is a fixed 1000 px wide whatever the screen
        // density.
        edittext.setWidth(1000);
        edittext.setTextColor(Color.WHITE);
        // At most 18 characters can be typed or pasted; anything longer is cut off by the filter
        // rather than rejected.
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        edittext.setInputType(inputType);
        edittext.setPadding(20,40,20,40);
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(getResources().getIdentifier("x14", "dimen", mContext.getPackageName())));
        RelativeLayout.LayoutParams paramsText=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        reLayout.addView(edittext, paramsText);

        // The field needs an id so the button row can be placed BELOW it; the id must be set
        // before getId is read for that layout rule.
        edittext.setId(20170707);/*
            确认按钮布局*/
        LinearLayout linearLayout=new LinearLayout(this);/*
            确认按钮*/
        LinearLayout.LayoutParams paramsbtn1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsbtn1.weight=1;/*
            关于如何让多个按钮平分手机屏幕的解决方式*/
        paramsbtn1.width=0;/*
            weight=1,width=0这两个属性搭配使用才能平分屏幕*/
        paramsbtn1.leftMargin = 40;
        paramsbtn1.rightMargin = 40;/*
            取消按钮*/
        LinearLayout.LayoutParams paramsbtn2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsbtn2.weight=1;
        paramsbtn2.width=0;
        paramsbtn2.leftMargin = 40;
        paramsbtn2.rightMargin = 40;

        Button btn1=new Button(this);
        btn1.setText("确定");
        btn1.setGravity(Gravity.CENTER);

        Button btn2=new Button(this);
        btn2.setText("取消");
        btn2.setGravity(Gravity.CENTER);

        linearLayout.addView(btn1, paramsbtn1);
        linearLayout.addView(btn2, paramsbtn2);
        linearLayout.setPadding(20, 100, 20, 100);
        RelativeLayout.LayoutParams paramslinearLayout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramslinearLayout.addRule(RelativeLayout.BELOW, edittext.getId());
        paramslinearLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        reLayout.addView(linearLayout, paramslinearLayout);

        setContentView(reLayout);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String str = edittext.getText().toString();
                // A field holding only spaces is not empty here, but isSpecialChar catches it
                // because space is in its character class.
                if (TextUtils.isEmpty(str))
                {
                    Toast.makeText(CommonInputActivity.this, "输入为空，请重新输入。", Toast.LENGTH_LONG).show();
                }
                else if (isSpecialChar(str) || "".equals(str))
                {
                    Toast.makeText(CommonInputActivity.this, "输入为空，请重新输入。", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Only a confirmed, non-empty entry with no special character reaches the Unity
                    // object "SdkMessager".
                    // Cancelling sends Unity nothing and only sets RESULT_CANCELED.
                    UnityPlayer.UnitySendMessage("SdkMessager", "CommonInputResult", str);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        /*取消事件*/
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
            }
        });
    }

    /**
     * Returns true as soon as any single character matches ASCII punctuation, space, underscore,
     * full-width punctuation, or a newline, carriage return or tab. For example, "ab c" yields
     * true because of the space, while "abc123" yields false; letters and digits never match.
     */
    public boolean isSpecialChar(String str) {
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

}
