/*
 * Runs a full-screen editor where the user types a piece of text, previews it, and styles it with
 * a font, a solid color, a gradient or a tiled bitmap pattern, then returns those choices to the
 * calling screen. onCreate binds the views and fills three horizontal strips (fonts, color
 * swatches, patterns) with generated child views, and this activity is the click listener for
 * every button bound in bindViews. Taps update shared fields (textColor, styleIndex, patternIndex,
 * gradientIndex and the two enabled flags) while changing the preview TextView's typeface, color
 * or paint shader. Confirm packs those fields and the preview string into the result Intent, so
 * the caller can rebuild the styling from the same registry positions.
 */
package bma.apps.studio.plane.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bma.apps.studio.plane.R;
import bma.apps.studio.plane.ShapeUtils.ShapePattern;
import bma.apps.studio.plane.utils.ColorRegistry;
import bma.apps.studio.plane.utils.ShapeRegistry;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Implements View.OnClickListener so that a single onClick switch on the view id serves every
 * static button; the generated strip items get their own anonymous listeners instead.
 */
public class AddtextActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The single preview whose typeface, color and paint shader are edited in place; its current
     * text is what confirm returns under "TEXT".
     */
    TextView previewText;
    EditText addTextEditText;
    ImageView setStyleButton, setColorButton, setPatternButton;
    LinearLayout colorPlatterLayout, multiColorPlatterLayout;
    HorizontalScrollView styleScrollView, colorScrollView, patternScrollView;
    /**
     * Defaults are 0, so confirming without touching a strip returns TEXT_COLOR 0 and style and
     * pattern position 0. Style 0 matches the typeface onCreate applies to the preview.
     */
    int textColor, styleIndex, patternIndex;
    /**
     * Text restored into the preview whenever a pattern is tapped; it starts as "hello" and is
     * replaced by each non-empty text accepted in the add-text dialog.
     */
    String defaultText = "hello";
    Activity activity;
    ImageView backButton, confirmButton, addNewTextButton;
    ImageView rainbowColorButton, yellowOrangeColorButton, redBlueColorButton,
            orangePinkColorButton, tealGreyColorButton, cyanBlueColorButton,
            yellowGreenColorButton, ltBlueGreenColorButton, dpOrangeBlueGreyColorButton,
            dpOrangePurpleColorButton, tealPinkColorButton, purpleOrangeColorButton,
            tealLightBlueColorButton, cyanLightGreenColorButton;
    ImageView multiColorSelectButton;
    ImageView backColorPlatterButton;
    ImageView backMultiColorPlatterButton;
    /**
     * At most one of these two flags is true at a time, and the preview paint carries a shader
     * exactly when one of them is true. Each handler that sets a shader clears the other flag, and
     * applyColor clears both along with the shader.
     */
    boolean gradientEnabled = false;
    boolean patternEnabled = false;
    /**
     * Position 0 to 13 of the gradient buttons, matching the branches in applyGradient; it is
     * returned as TEXT_SHADER_POS even when gradientEnabled is false.
     */
    int gradientIndex = 0;

    AdView adView;
    AdRequest adRequest;

    /**
     * The order of the setup calls matters: bindViews must run first because the setup methods add
     * children to the scroll views it looks up, and initPatternList must run before
     * setupPatternViews, which builds one thumbnail per entry in ShapeRegistry.patterns.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Hides the status bar. The flag is set before setContentView so the layout is measured
        // for the full-screen window from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addtext);

        // bind views
        bindViews();

        // setup view for style
        setupStyleViews();

        // setup view for color
        setupColorViews();

        // init pattern list
        initPatternList();

        // setup view for pattern
        setupPatternViews();


        // Applies font 0 so the preview matches the default styleIndex of 0 before any style is
        // tapped.
        previewText.setTypeface(Typeface.createFromAsset(getAssets(),"style/" +   ShapeRegistry.styleNames[0]));
    }
    /**
     * Returns true only when an active network exists and is connected or connecting;
     * getActiveNetworkInfo gives null when no network is active, and that case yields false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Looks up every view from activity_addtext and registers this activity as the click listener.
     * A missing id would return null here and fail on the setOnClickListener call, so ids in the
     * layout and this method must stay in step.
     */
    private void bindViews() {

        // buttons
        backButton = (ImageView) findViewById(R.id.btn_back);
        confirmButton = (ImageView) findViewById(R.id.btn_confirm);

        // color platter layout
        colorPlatterLayout = (LinearLayout) findViewById(R.id.layout_colorplatteADDTEXT);
        multiColorPlatterLayout = (LinearLayout) findViewById(R.id.layout_multicolorplatteADDTEXT);

        // color platter back buttons
        backColorPlatterButton = (ImageView) findViewById(R.id.btn_backcolorplatterADDTEXT);
        backMultiColorPlatterButton = (ImageView) findViewById(R.id.btn_backmulticolorplatterADDTEXT);

        // multicolor picker button
        multiColorSelectButton = (ImageView) findViewById(R.id.btn_multicolorcolorselectADDTEXT);

        // multicolor picker buttons
        rainbowColorButton = (ImageView) findViewById(R.id.btn_rainbowcolorADDTEXT);
        yellowOrangeColorButton = (ImageView) findViewById(R.id.btn_yelloworangecolorADDTEXT);
        redBlueColorButton = (ImageView) findViewById(R.id.btn_redbluecolorADDTEXT);
        orangePinkColorButton = (ImageView) findViewById(R.id.btn_orangepinkcolorADDTEXT);
        tealGreyColorButton = (ImageView) findViewById(R.id.btn_tealgreycolorADDTEXT);
        cyanBlueColorButton = (ImageView) findViewById(R.id.btn_cyanbluecolorADDTEXT);
        yellowGreenColorButton = (ImageView) findViewById(R.id.btn_yellowgreencolorADDTEXT);
        ltBlueGreenColorButton = (ImageView) findViewById(R.id.btn_ltbluegreencolorADDTEXT);
        dpOrangeBlueGreyColorButton = (ImageView) findViewById(R.id.btn_dporangebluegreycolorADDTEXT);
        dpOrangePurpleColorButton = (ImageView) findViewById(R.id.btn_dporangepurplecolorADDTEXT);
        tealPinkColorButton = (ImageView) findViewById(R.id.btn_tealpinkcolorADDTEXT);
        purpleOrangeColorButton = (ImageView) findViewById(R.id.btn_purpleorangecolorADDTEXT);
        tealLightBlueColorButton = (ImageView) findViewById(R.id.btn_teallightbluecolorADDTEXT);
        cyanLightGreenColorButton = (ImageView) findViewById(R.id.btn_cyanlightgreencolorADDTEXT);

        // on views click
        rainbowColorButton.setOnClickListener(this);
        yellowOrangeColorButton.setOnClickListener(this);
        redBlueColorButton.setOnClickListener(this);
        orangePinkColorButton.setOnClickListener(this);
        tealGreyColorButton.setOnClickListener(this);
        cyanBlueColorButton.setOnClickListener(this);
        yellowGreenColorButton.setOnClickListener(this);
        ltBlueGreenColorButton.setOnClickListener(this);
        dpOrangeBlueGreyColorButton.setOnClickListener(this);
        dpOrangePurpleColorButton.setOnClickListener(this);
        tealPinkColorButton.setOnClickListener(this);
        purpleOrangeColorButton.setOnClickListener(this);
        tealLightBlueColorButton.setOnClickListener(this);
        cyanLightGreenColorButton.setOnClickListener(this);

        // add new text button
        addNewTextButton = (ImageView) findViewById(R.id.btn_addnewtext);

        // Set style button
        setStyleButton = (ImageView) findViewById(R.id.btn_setstyletext);

        // Set color button
        setColorButton = (ImageView) findViewById(R.id.btn_setcolortext);

        // Pattern button
        setPatternButton = (ImageView) findViewById(R.id.btn_setpatterntext);

        // Preview Text
        previewText = (TextView) findViewById(R.id.txt_previewtext);

        // pattern HorizontalScrollView
        patternScrollView = (HorizontalScrollView) findViewById(R.id.hscrollview_pattern);

        // color HorizontalScrollView
        colorScrollView = (HorizontalScrollView) findViewById(R.id.hscrollview_color);

        // style HorizontalScrollView
        styleScrollView = (HorizontalScrollView) findViewById(R.id.hscrollview_style);

        // listeners
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addNewTextButton.setOnClickListener(this);
        setStyleButton.setOnClickListener(this);
        setColorButton.setOnClickListener(this);
        setPatternButton.setOnClickListener(this);
        backColorPlatterButton.setOnClickListener(this);
        backMultiColorPlatterButton.setOnClickListener(this);
        multiColorSelectButton.setOnClickListener(this);
    }

    /**
     * Dispatches on view.getId(), so each case label must match the id given to the corresponding
     * button in the layout.
     */
    @Override public void onClick(View view) {

        switch (view.getId()) {
            // Shows an interstitial through StartAppAd before closing; no result is set here.
            case R.id.btn_back:
                StartAppAd.showAd(this);
                finish();
                break;
            case R.id.btn_confirm:
                // Returns a snapshot of the current styling. For example, after choosing style 3
                // and then the red-blue gradient, the extras are TEXT_TYPEFACE_POS 3,
                // TEXT_SHADER_POS 2, TEXT_SHADER_ENABLED true and TEXT_PATTERN_ENABLED false,
                // while TEXT_PATTERN_POS keeps whatever index was last tapped.
                Intent intent = new Intent();
                intent.putExtra("TEXT", previewText.getText().toString());
                intent.putExtra("TEXT_COLOR", textColor);
                intent.putExtra("TEXT_TYPEFACE_POS", styleIndex);
                intent.putExtra("TEXT_PATTERN_POS", patternIndex);
                intent.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
                intent.putExtra("TEXT_SHADER_POS", gradientIndex);
                intent.putExtra("TEXT_SHADER_ENABLED", gradientEnabled);
                // Leaving by the back button or the back key sets no result, so the caller then
                // gets RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_addnewtext:
                showAddTextDialog();
                break;
            // The style, color and pattern buttons act as toggles for mutually exclusive panels:
            // opening one hides the other three, and tapping it again while it is open hides all
            // four.
            case R.id.btn_setstyletext:
                if(styleScrollView.getVisibility()==View.GONE) {
                    patternScrollView.setVisibility(View.GONE);
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.VISIBLE);
                } else {
                    styleScrollView.setVisibility(View.GONE);
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_setcolortext:
                // Opening the single-color palette hides the pattern and style strips and the
                // multicolor palette; a second tap closes them as well.
                if(colorPlatterLayout.getVisibility()==View.GONE){
                    colorPlatterLayout.setVisibility(View.VISIBLE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                } else {
                    colorPlatterLayout.setVisibility(View.GONE);
                    multiColorPlatterLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                                    styleScrollView.setVisibility(View.GONE);
                                    }
                                    break;
                                    // Same toggle rule for the pattern strip: first tap shows it
                                    // alone, second tap hides every panel.
                                    case R.id.btn_setpatterntext:
                                    if(patternScrollView.getVisibility()==View.GONE) {
                                    patternScrollView.setVisibility(View.VISIBLE);
                                    colorPlatterLayout.setVisibility(View.GONE);
                                    multiColorPlatterLayout.setVisibility(View.GONE);
                                    styleScrollView.setVisibility(View.GONE);
                                    } else {
                                        patternScrollView.setVisibility(View.GONE);
                                        colorPlatterLayout.setVisibility(View.GONE);
                                        multiColorPlatterLayout.setVisibility(View.GONE);
                                        styleScrollView.setVisibility(View.GONE);
                                        }
                                        break;
                                        // Hides only the single-color palette and leaves the other
                                        // panels as they are.
                                        case R.id.btn_backcolorplatterADDTEXT:
                                        colorPlatterLayout.setVisibility(View.GONE);
                                        break;
                                        // Swaps from the multicolor palette back to the
                                        // single-color palette; nothing happens unless the
                                        // multicolor palette is currently shown.
                                        case R.id.btn_backmulticolorplatterADDTEXT:
                                        if(multiColorPlatterLayout.getVisibility()==View.VISIBLE){
                                        multiColorPlatterLayout.setVisibility(View.GONE);
                                        colorPlatterLayout.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                        // The reverse swap, from the single-color palette to the
                                        // multicolor one, allowed only while the single-color
                                        // palette is visible.
                                        case R.id.btn_multicolorcolorselectADDTEXT:
                                        if(colorPlatterLayout.getVisibility()==View.VISIBLE){
                                        colorPlatterLayout.setVisibility(View.GONE);
                                        multiColorPlatterLayout.setVisibility(View.VISIBLE);
                                        }
                                        break;

                                        // Each of the fourteen gradient buttons sets the flag
                                        // before calling applyGradient, because applyGradient does
                                        // nothing while gradientEnabled is false. The index
                                        // written here is also what confirm reports.
                                        case R.id.btn_rainbowcolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 0;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_yelloworangecolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 1;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_redbluecolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 2;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_orangepinkcolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 3;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_tealgreycolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 4;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_cyanbluecolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 5;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_yellowgreencolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 6;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_ltbluegreencolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 7;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_dporangebluegreycolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 8;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_dporangepurplecolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 9;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_tealpinkcolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 10;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_purpleorangecolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 11;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_teallightbluecolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 12;
                                        applyGradient(gradientIndex);
                                        break;
                                        case R.id.btn_cyanlightgreencolorADDTEXT:
                                        gradientEnabled = true;
                                        gradientIndex = 13;
                                        applyGradient(gradientIndex);
                                        break;
                                        }
                                        }

                                        /**
                                         * Builds one clickable sample per entry in
                                         * ShapeRegistry.styleNames, each showing the word "Style"
                                         * in that font, loaded from assets under "style/". If any
                                         * step throws, the catch skips the final addView and the
                                         * style strip stays empty.
                                         */
                                        private void setupStyleViews() {
                                        try {
                                        LinearLayout linearLayout = new LinearLayout(this);
                                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        linearLayout.setGravity(Gravity.CENTER);
        for (int i = 0; i < ShapeRegistry.styleNames.length; i++) {
        TextView tv = new TextView(this);
        linearLayout.addView(tv);
        tv.setText("Style");
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(24);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + ShapeRegistry.styleNames[i]));
        tv.setPadding(20, 8, 20, 8);
        // Sets the strip's background on the container, so the same color is reapplied once per
        // font rather than per sample.
        linearLayout.setBackgroundColor(Color.parseColor("#f2c6c6"));
        LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvParam);
// Copies the loop index into a final local so each listener keeps its own position; tapping the
// third sample stores styleIndex 2 and reloads styleNames[2] onto the preview.
final int pos = i;
        tv.setOnClickListener(new View.OnClickListener() {
@Override public void onClick(View view) {
        styleIndex = pos;
        previewText.setTypeface(Typeface.createFromAsset(getAssets(),"style/" + ShapeRegistry.styleNames[pos]));
        }
        });
        }
        // The container is attached only after the loop completes, so the scroll view receives
        // either every sample or none.
        styleScrollView.addView(linearLayout);
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Builds one tinted swatch per color in ColorRegistry.getColors(); an empty list leaves the color
 * strip without children.
 */
private void setupColorViews() {
        try {
        // getColors() is called again for each size check, tag and filter, so every call has to
        // return the same list while the strip is built.
        if (!ColorRegistry.getColors().isEmpty()){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < ColorRegistry.getColors().size(); i++) {
        ImageView iv = new ImageView(this);
        // The swatch's color is kept in its tag, so one listener body can serve every swatch by
        // reading the tag back.
        iv.setId(i);
        iv.setTag(ColorRegistry.getColors().get(i));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(R.drawable.img_color);
        // MULTIPLY tints the shared img_color drawable with this swatch's color.
        iv.setColorFilter(new PorterDuffColorFilter(ColorRegistry.getColors().get(i), PorterDuff.Mode.MULTIPLY));
        linearLayout.addView(iv);
        LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(ivParam);
        iv.setOnClickListener(new View.OnClickListener() {
@Override public void onClick(View view) {
        // The tag holds a boxed Integer and is unboxed here; a tag of any other type would throw a
        // ClassCastException inside the click handler.
        int color = (int) view.getTag();
        applyColor(color);
        }
        });
        }
        colorScrollView.addView(linearLayout);
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Sets a solid text color and records it for the result.
 */
private void applyColor(int color) {
        try {
        // A shader on the paint takes precedence over the paint color when drawing, so when a
        // gradient or pattern is active the shader is removed first and both flags are cleared.
        // After that, confirm reports only the solid color.
        if (gradientEnabled || patternEnabled) {
        previewText.getPaint().setShader(null);
        previewText.setTextColor(color);
        textColor = color;
        gradientEnabled = false;
        patternEnabled = false;
        } else {
        // With no shader active, the color can be applied directly; the flags are already false.
        previewText.setTextColor(color);
        textColor = color;
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Builds one thumbnail per pattern in ShapeRegistry.patterns. Thumbnails are requested at 90 by 90
 * and placed in 100 by 100 pixel cells, while a tap decodes the full-size drawable to use as the
 * shader.
 */
private void setupPatternViews() {
        try {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < ShapeRegistry.patterns.size(); i++) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The position in ShapeRegistry.patterns becomes patternIndex, so reordering that list
        // changes which pattern a returned TEXT_PATTERN_POS refers to.
        iv.setImageBitmap(
        ShapeRegistry.loadScaledBitmap(getResources(),
        ShapeRegistry.patterns.get(i).getResourceId(), 90, 90));
        linearLayout.addView(iv);
        LinearLayout.LayoutParams ivparam = new LinearLayout.LayoutParams(100, 100);
        iv.setLayoutParams(ivparam);
final int pos = i;
        iv.setOnClickListener(new View.OnClickListener() {
@Override public void onClick(View view) {
        // Re-sets the preview's current text; the next call then replaces it with defaultText.
        updatePreviewText(previewText.getText().toString());
        // The preview returns to defaultText, which is either "hello" or the last text accepted in
        // the dialog, before the pattern is applied.
        previewText.setText(defaultText);
        // Decodes the full drawable on every tap, without scaling, and builds a new shader from it
        // each time.
        Bitmap bitmap = BitmapFactory.decodeResource(AddtextActivity.this.getResources(),
        ShapeRegistry.patterns.get(pos).getResourceId());
        // REPEAT on both axes tiles the bitmap across the glyphs. For example, a 64 pixel tile
        // repeats every 64 pixels horizontally and vertically, whatever the text size.
        Shader shader =
        new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        previewText.getPaint().setShader(shader);
        // Records the choice and makes pattern the only active effect, so confirm reports
        // TEXT_PATTERN_ENABLED true and TEXT_SHADER_ENABLED false.
        patternIndex = pos;
        patternEnabled = true;
        gradientEnabled = false;
        }
        });
        }
        patternScrollView.addView(linearLayout);
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * The default back handling already finishes the activity; the explicit finish that follows has no
 * further effect on the result.
 */
@Override public void onBackPressed() {
        super.onBackPressed();
        finish();
        }

/**
 * Fills the static ShapeRegistry.patterns list with the 52 pattern drawables in a fixed order.
 */
private void initPatternList() {
        try {
        // The emptiness check keeps the shared static list from growing again each time the
        // activity is created; whichever code fills it first fixes the order that pattern
        // positions refer to.
        if (ShapeRegistry.patterns.isEmpty()) {
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern1));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern2));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern3));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern4));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern5));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern6));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern7));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern8));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern9));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern10));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern11));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern12));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern13));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern14));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern15));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern16));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern17));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern18));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern19));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern20));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern21));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern22));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern23));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern24));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern25));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern26));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern27));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern28));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern29));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern30));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern31));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern32));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern33));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern34));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern35));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern36));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern37));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern38));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern39));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern40));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern41));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern42));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern43));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern44));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern45));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern46));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern47));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern48));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern49));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern50));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern51));
        ShapeRegistry.patterns.add(new ShapePattern(R.drawable.pattern52));
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Shows a dialog that asks for new preview text. A fresh layout is inflated on every call, and
 * addTextEditText is repointed at the new EditText.
 */
private void showAddTextDialog() {
        try {
        LayoutInflater li = LayoutInflater.from(this);
final View view = li.inflate(R.layout.addtext_edittext, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertNativeStyle);
        builder.setTitle("Add New Text");
        builder.setView(view);
        addTextEditText = (EditText) view.findViewById(R.id.edt_addtext);
        // Requests focus on the input before the dialog is shown, so typing can begin straight
        // away.
        addTextEditText.requestFocus();
        addTextEditText.setHint("Enter Text");
        addTextEditText.setTextColor(Color.parseColor("#4d6571"));
        // An AlertDialog closes itself when a button is pressed, so an empty entry is handled by
        // opening a new dialog rather than by keeping this one open.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
@Override public void onClick(DialogInterface dialogInterface, int i) {
        String enteredText = addTextEditText.getText().toString();
        // Only the exact empty string is rejected; an entry of a single space passes this check
        // and becomes both the preview text and defaultText.
        if(enteredText.equals("")) {
        addTextEditText.setError("* Text Required");
        AddtextActivity.this.showAddTextDialog();
        } else {
        // Storing the text in defaultText as well means a later pattern tap restores this text
        // instead of "hello".
        previewText.setText(enteredText);
        defaultText = enteredText;
        }
        }
        });
        // Cancel only dismisses the dialog, leaving the preview text and defaultText unchanged.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
@Override public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        }
        });
        Dialog dialog = builder.create();
        dialog.show();
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Maps the gradient position to a color array from ColorRegistry and installs it as the preview's
 * paint shader. Nothing happens unless gradientEnabled is already true, which is why the click
 * cases set that flag before calling this method.
 */
public void applyGradient(int pos) {
        // Starts as an empty array. A position outside 0 to 13 keeps it empty, and LinearGradient
        // then throws for having fewer than two colors; the catch prints the error and leaves the
        // preview as it was.
        int[] colors = new int[0];
        try {
        if (gradientEnabled) {
        if (pos == 0) {
        colors = ColorRegistry.getGradient0();
        } else if (pos == 1) {
        colors = ColorRegistry.getGradient1();
        } else if (pos == 2) {
        colors = ColorRegistry.getGradient2();
        } else if (pos == 3) {
        colors = ColorRegistry.getGradient3();
        } else if (pos == 4) {
        colors = ColorRegistry.getGradient4();
        } else if (pos == 5) {
        colors = ColorRegistry.getGradient5();
        } else if (pos == 6) {
        colors = ColorRegistry.getGradient6();
        } else if (pos == 7) {
        colors = ColorRegistry.getGradient7();
        } else if (pos == 8) {
        colors = ColorRegistry.getGradient8();
        } else if (pos == 9) {
        colors = ColorRegistry.getGradient9();
        } else if (pos == 10) {
        colors = ColorRegistry.getGradient10();
        } else if (pos == 11) {
        colors = ColorRegistry.getGradient11();
        } else if (pos == 12) {
        colors = ColorRegistry.getGradient12();
        } else if (pos == 13) {
        colors = ColorRegistry.getGradient13();
        }
        // A vertical gradient from y 0 to y 150 pixels with equally spaced colors and MIRROR
        // tiling. For example, the first color falls at y 0, the last color at y 150, and the
        // first color again at y 300.
        Shader gradient = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
        Matrix matrix = new Matrix();
        // Rotates the shader 180 degrees about the origin of the text's local coordinate space.
        matrix.setRotate(180);
        gradient.setLocalMatrix(matrix);
        // Draws the preview through a software layer using its own paint while the gradient shader
        // is in use.
        previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, previewText.getPaint());
        updatePreviewText(previewText.getText().toString());
        previewText.getPaint().setShader(gradient);
        // The gradient replaces a pattern, so the result reports only the gradient.
        patternEnabled = false;
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Puts the given string into the preview. Callers pass the preview's own current text, so both
 * branches write back the same string.
 */
private void updatePreviewText(String text) {
        try {
        // An empty argument leaves the preview with its current text rather than clearing it.
        if (!text.equals("")) {
        previewText.setText(text);
        } else {
        String currentText = previewText.getText().toString();
        previewText.setText(currentText);
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }
        }
