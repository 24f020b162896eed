package com.FenveRen.ShareReader.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.FenveRen.ShareReader.BaseFullScreenActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.data.Constant.Settings;
import com.FenveRen.ShareReader.view.HtmlViewActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen for font, line height, background and brightness, saved in the
 * "sharereader_preferences" file.
 */
public class SettingsActivity extends BaseFullScreenActivity {

    /*
     * Control progress of font size seek bar.
     */
    private int baseFontSizeProgress = 10;

    /*
     * Scale of brightness seek bar.
     */
    private float brightnessScale = 0.1f;

    /*
     * Control progress of brightness seek bar.
     */
    private int baseBrightnessProgress = 2;

    /*
     * Control background of view.
     */
    public static String myBackground = "default";

    /*
     * Seek bar of font size.
     */
    private SeekBar fontSizeSeekBar;

    /*
     * Seek bar of brightness.
     */
    private SeekBar brightnessSeekBar;

    /*
     * Text view of font size.
     */
    private TextView fontSizeTextView;

    /*
     * Text view of font type.
     */
    public static TextView fontTypeContentTextView;

    /*
     * Background ralative layout.
     */
    private RelativeLayout backgroundRelativeLayout;

    /*
     * Font type ralative layout.
     */
    private RelativeLayout fontTypeRelativeLayout;

    /*
     * Line height ralative layout.
     */
    private RelativeLayout lineHeightRelativeLayout;

    /*
     * Background title text view.
     */
    private TextView backgroundTitleTextView;

    /*
     * Background content text view.
     */
    private TextView backgroundContentTextView;

    /*
     * Back text view.
     */
    private TextView backTextView;

    /*
     * Line height content text view.
     */
    public static TextView lineHeightContentTextView;

    /*
     * Line height title text view.
     */
    private TextView lineHeightTitleTextView;

    /*
     * Font type title text view.
     */
    private TextView fontTypeTitleTextView;

    /*
     * Current font type.
     */
    private String myFontType = "default";

    /*
     * Current font size.
     */
    private int myFontSize = Settings.default_font_size;

    /*
     * Current line height of desired font.
     */
    private float myLineHeight = Settings.default_line_height;

    /*
     * My day mode brightness.
     */
    private float myBrightness = Settings.default_brightness;

    /*
     * Page animation resource.
     */
    private String[] pageAnimations;

    /*
     * Layout of first panel.
     */
    private RelativeLayout firstPanel;

    /*
     * Layout of second panel.
     */
    private RelativeLayout secondPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // The window attributes are kept so the brightness listener can change screenBrightness
        // and reapply them.
        lParams = getWindow().getAttributes();

        // get the shared references
        settings = getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE);

        if (settings != null) {
            // A stored "default" is shown as the localized default font name; fontTypeToSettings
            // turns it back before saving.
            myFontType = settingsToFontType(settings.getString("font_type", "default"));
            // These loaded font size and line height values are the baseline isChanged compares
            // against, so they must not be overwritten while the screen is open.
            myFontSize = settings.getInt("font_size", Settings.default_font_size);
            myLineHeight = settings.getFloat("line_height", Settings.default_line_height);
            myBackground = settings.getString("background", "default");
            myBrightness = settings.getFloat("brightness", Settings.default_brightness);
        }

        pageAnimations = getResources().getStringArray(R.array.pageAnimation);

        initSettings();
    }

    /**
     * Initilize settings.
     */
    private void initSettings() {
        firstPanel = (RelativeLayout) findViewById(R.id.rl_settings_first);
        secondPanel = (RelativeLayout) findViewById(R.id.rl_settings_second);

        // Get the info passed by Intent
        Intent intent = getIntent();
        boolean isFirstVisible = intent.getBooleanExtra("isFirstVisible", true);
        boolean isSecondVisible = intent.getBooleanExtra("isSecondVisible", true);

        // Setting the height to zero takes the hidden first panel out of the layout, while the
        // second panel only goes invisible and keeps its space.
        if (!isFirstVisible) {
            firstPanel.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) firstPanel.getLayoutParams();
            lParams.height = 0;
            firstPanel.setLayoutParams(lParams);
        }

        if (!isSecondVisible) {
            secondPanel.setVisibility(View.INVISIBLE);
        }

        // getting the back text view
        backTextView = (TextView) findViewById(R.id.toolbar_settings_back);

        // getting the font type text view
        fontTypeContentTextView = (TextView) findViewById(R.id.tv_fontType_content);

        // getting the font size text view
        fontSizeTextView = (TextView) findViewById(R.id.tv_fontSize);

        // getting the font size seekbar
        fontSizeSeekBar = (SeekBar) findViewById(R.id.sb_fontSize);

        // getting the line height text view
        lineHeightContentTextView = (TextView) findViewById(R.id.tv_lineHeight_content);

        // getting the background text view
        backgroundContentTextView = (TextView) findViewById(R.id.tv_background_content);

        // getting the brightness seekbar
        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_brightness);

        // set the font type
        fontTypeContentTextView.setText(myFontType);

        // set the font size
        fontSizeTextView.setText(Integer.toString(myFontSize));

        // set the background
        backgroundContentTextView.setText(SettingsToBackground(myBackground));

        // set the font size process
        fontSizeSeekBar.setProgress(fontSizeToProgress(myFontSize));

        // set the brightness process
        brightnessSeekBar.setProgress(brightnessToProgress(myBrightness));

        // set the line height
        lineHeightContentTextView.setText(Float.toString(myLineHeight));

        // back text view touch listener
        backTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                // The caller reads doAnalysing to tell whether font size or line height differ
                // from the values loaded at start.
                intent.putExtra("doAnalysing", isChanged());

                // if settings changed, update the view.
                if (isChanged()) {
                    // The new size is read from the seek bar and the line height from its label,
                    // since neither is stored in a field.
                    HtmlViewActivity.mWebView.updateBookView(progressTofontSize(fontSizeSeekBar.getProgress()), Float.parseFloat(lineHeightContentTextView.getText().toString()));
                }
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        // set the font size seek bar change listener.
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {

                // The label must track the seek bar, because isChanged and the sub screens parse
                // font size from this text.
                fontSizeTextView.setText(Integer.toString(progressTofontSize(progress)));
                if (SettingsActivity.this.settings != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    // Font size is written on every progress step, not just when saveSettings
                    // runs.
                    editor.putInt("font_size", progressTofontSize(progress));
                    editor.commit();
                }
            }
        });

        // set the brightness seek bar change listener.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {

                // With base 2 and scale 0.1, progress 0 gives 0.2 and progress 3 gives 0.5, so
                // brightness never goes below 0.2.
                lParams.screenBrightness = progressToBrightness(progress);
                getWindow().setAttributes(lParams);

                if (SettingsActivity.this.settings != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putFloat("brightness", progressToBrightness(progress));
                    editor.commit();
                }
            }
        });

        // get the font type sub panel view.
        fontTypeRelativeLayout = (RelativeLayout) findViewById(R.id.fontTypeSubPannel);

        // set the font type sub panel touched listener.
        fontTypeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The shown name is passed along so the font type screen can mark the current
                // choice.
                intent.putExtra("font_type", SettingsActivity.fontTypeContentTextView.getText().toString());
                intent.setClass(SettingsActivity.this, SettingsFontTypeActivity.class);

                startActivityForResult(intent, 0);
            }
        });

        lineHeightRelativeLayout = (RelativeLayout) findViewById(R.id.lineHeightSubPannel);
        lineHeightRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("line_height", Float.parseFloat(lineHeightContentTextView.getText().toString()));
                intent.putExtra("font_size", myFontSize);
                // Both sizes are sent: font_size is the one loaded at start and new_font_size is
                // the one picked on this screen.
                intent.putExtra("new_font_size", Integer.valueOf(fontSizeTextView.getText().toString()));
                intent.setClass(SettingsActivity.this, SettingsLineHeightActivity.class);
                startActivityForResult(intent, 1);
            }
        });


        backgroundRelativeLayout = (RelativeLayout) findViewById(R.id.backgroundSubPannel);
        backgroundRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The localized label is sent, and the background screen matches it against its
                // own names to find the checked row.
                intent.putExtra("background", backgroundContentTextView.getText().toString());
                intent.putExtra("font_size", myFontSize);
                intent.putExtra("new_font_size", Integer.valueOf(fontSizeTextView.getText().toString()));
                intent.putExtra("line_height", myLineHeight);
                intent.putExtra("new_line_height", Float.parseFloat(lineHeightContentTextView.getText().toString()));
                intent.setClass(SettingsActivity.this, SettingsBackgroundActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        findViewById(R.id.pageAnimationSubPannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingsActivity.this, SettingsPageAnimationActivity.class).putExtra("page_animation", settings.getInt("page_animation", Settings.default_page_animation)), 3);
            }
        });
    }

    /**
     * Save settings.
     */
    private void saveSettings() {
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            // Font size is not saved here because the seek bar listener saves it as it changes.
            editor.putString("font_type", fontTypeToSettings(fontTypeContentTextView.getText().toString()));
            editor.putFloat("line_height", Float.parseFloat(lineHeightContentTextView.getText().toString()));
            editor.putString("background",  myBackground);
            editor.commit();
        }

        // if settings changed, update the view.
        if (isChanged()) {
            HtmlViewActivity.mWebView.updateBookView(progressTofontSize(fontSizeSeekBar.getProgress()), Float.parseFloat(lineHeightContentTextView.getText().toString()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sub screen that returns no data changes nothing here.
        if (data != null) {

            switch (requestCode) {
                case 3: // page animation: like the font type, its Done closes settings too
                case 0:
                    boolean doClosing;
                    // doClosing means the sub screen's Done was pressed, so this screen closes as
                    // well and sends doAnalysing only if something changed.
                    doClosing = data.getBooleanExtra("doClosing", false);
                    if (doClosing) {
                        // if settings changed, update the view.
                        if (isChanged()) {
                            HtmlViewActivity.mWebView.updateBookView(progressTofontSize(fontSizeSeekBar.getProgress()), Float.parseFloat(lineHeightContentTextView.getText().toString()));
                            Intent intent = new Intent();
                            intent.putExtra("doAnalysing", true);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                    break;
                case 1:
                    // Here the shown line height is taken straight from the returned text, and
                    // isChanged then parses it as a float.
                    lineHeightContentTextView.setText(data.getStringExtra("lineHeightText"));
                    doClosing = data.getBooleanExtra("doClosing", false);
                    if (doClosing) {

                        // if settings changed, update the view.
                        if (isChanged()) {
                            HtmlViewActivity.mWebView.updateBookView(progressTofontSize(fontSizeSeekBar.getProgress()), Float.parseFloat(lineHeightContentTextView.getText().toString()));
                            Intent intent = new Intent();
                            intent.putExtra("doAnalysing", true);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                    break;
                case 2:
                    // The label and the stored key come in separate extras; only the key goes to
                    // preferences in saveSettings.
                    backgroundContentTextView.setText(data.getStringExtra("backgroundText"));
                    SettingsActivity.myBackground = data.getStringExtra("backgroundName");

                    doClosing = data.getBooleanExtra("doClosing", false);
                    if (doClosing) {

                        // if settings changed, update the view.
                        if (isChanged()) {
                            HtmlViewActivity.mWebView.updateBookView(progressTofontSize(fontSizeSeekBar.getProgress()), Float.parseFloat(lineHeightContentTextView.getText().toString()));
                            Intent intent = new Intent();
                            intent.putExtra("doAnalysing", true);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * Transform the progress of seek bar to font size.
     */
    private int progressTofontSize(int progress) {
        // Progress is an offset from 10, so progress 0 means size 10 and a stored size of 20 means
        // progress 10.
        return baseFontSizeProgress + progress;
    }

    /*
     * Transform the font size to the progress of seek bar.
     */
    private int fontSizeToProgress(int fontsize) {
        return (fontsize - baseFontSizeProgress);
    }

    /*
     * Transform the progress of seek bar to brightness.
     */
    private float progressToBrightness(int progress) {
        return (baseBrightnessProgress + progress) * brightnessScale;
    }

    /*
     * Transform the brightness to the progress of seek bar.
     */
    private int brightnessToProgress(float brightness) {
        // This is the reverse of progressToBrightness, and the float result is cut to an int, so
        // 0.5 becomes 0.5/0.1-2, about 3.
        return new Float(brightness / brightnessScale - baseBrightnessProgress).intValue();
    }

    /*
    * Transform font type to settings.
    */
    private String fontTypeToSettings(String font_type) {
        return font_type.equals(getString(R.string.font_type_default)) ? "default" : font_type;
    }

    /*
    * Transform settings to font type.
    */
    private String settingsToFontType(String font_type) {
        return font_type.equals("default") ? getString(R.string.font_type_default) : font_type;
    }

    /*
    * Transform background to settings.
    */
    private String backgroundToSettings(String background) {
        return background.equals(getString(R.string.background_default)) ? "default" : background;
    }

    /*
    * Transform settings to background.
    */
    private String SettingsToBackground(String background) {
        String backgroundTypeNamePref = "background_";
        Resources mResources = getResources();
        // The stored key is looked up as the string resource "background_" plus the key, for
        // example background_yellow; an unknown key shows as the default.
        int id = mResources.getIdentifier(backgroundTypeNamePref + background,
                R.string.class.getSimpleName(), getPackageName());
        return getString(id == 0 ? R.string.background_default : id);
    }

    /**
     * Check if font size or line height changed.
     *
     * @return true if settings changed, false otherwise.
     */
    private boolean isChanged() {
        // This parses the shown text, so the labels must always hold plain numbers.
        int curFontSize = Integer.parseInt(fontSizeTextView.getText().toString());
        float curLineHeight = Float.parseFloat(lineHeightContentTextView.getText().toString());
        // Float.compare is used to compare line heights exactly.
        if (curFontSize != myFontSize || Float.compare(curLineHeight, myLineHeight) != 0)
            return true;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("doAnalysing", isChanged());
            // if settings changed, update the view.
            if (isChanged()) {
                HtmlViewActivity.mWebView.updateBookView(progressTofontSize(fontSizeSeekBar.getProgress()), Float.parseFloat(lineHeightContentTextView.getText().toString()));
            }
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // save settings
        saveSettings();
    }
}
