/*
 * Static helpers for UI code that resolve resources through the application object from
 * MyApplication.getInstance(). When the class loads, the nested R classes are looked up by name
 * using the package name. The string-keyed id getters then read public static int fields from
 * those classes by reflection, while the int-keyed getters go straight to the application's
 * Resources. The class also converts between dp and px, parses hex colour strings, measures text
 * width, and picks a product picture for a TextView background from an integer product code.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;

public class UIUtil {

    private static final String TAG = UIUtil.class.getSimpleName();

    /**
     * Set once when the class loads, before the static block below runs, because static
     * initializers execute in textual order; the block needs it for the package name.
     */
    private static Context mContext = getContext();

    private static Class<?> CDrawable = null;
    private static Class<?> CLayout = null;
    private static Class<?> CId = null;
    private static Class<?> CAnim = null;
    private static Class<?> CStyle = null;
    private static Class<?> CString = null;
    private static Class<?> CArray = null;

    /**
     * The lookups run in this order inside one try, so a missing class stops the rest: that class
     * and every class after it stay null, and their getters then throw from getResId. The
     * exception is only logged, so class loading still completes.
     */
    static
    {
        try
        {
            CDrawable = Class.forName(mContext.getPackageName()+".R$drawable");
            CLayout = Class.forName(mContext.getPackageName()+".R$layout");
            CId = Class.forName(mContext.getPackageName()+".R$id");
            CAnim = Class.forName(mContext.getPackageName()+".R$anim");
            CStyle = Class.forName(mContext.getPackageName()+".R$style");
            CString = Class.forName(mContext.getPackageName()+".R$string");
            CArray = Class.forName(mContext.getPackageName()+".R$array");
        }
        catch (ClassNotFoundException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    public static Context getContext(){
        return MyApplication.getInstance();
    }

    /**
     * dp转px
     */
    public static int dp2px(float dpValue)
    {
        // Rounds to nearest by adding 0.5 before the int cast truncates. For example, 10 dp at
        // density 1.5 gives 15.0 + 0.5 = 15.5 and returns 15, while 15 dp gives 22.5 + 0.5 = 23.0
        // and returns 23. This is the same formula as dip2px but takes a float.
        return (int) (dpValue * MyApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * This getter and the six below differ only in which nested R class they search; a name that
     * matches no field yields -1 rather than an exception.
     */
    public static int getDrawableId(String field){
        return getResId(CDrawable, field);
    }

    public static int getLayoutId(String field){
        return getResId(CLayout, field);
    }

    public static int getIdId(String field){
        return getResId(CId, field);
    }

    public static int getAnimId(String field){
        return getResId(CAnim, field);
    }

    public static int getStyleId(String field){
        return getResId(CStyle, field);
    }

    public static int getStringId(String field){
        return getResId(CString, field);
    }

    public static int getArrayId(String field){
        return getResId(CArray, field);
    }

    private static int getResId(Class<?> clazz,String field){
        // A null class means its Class.forName lookup in the static block did not succeed, so this
        // throws instead of returning -1.
        if(clazz==null){
            Log.e(TAG,"getRes(null," + field+")");
            throw new IllegalArgumentException("ResClass is not initialized. "
                    + "Please make sure you have added neccessary resources. "
                    + "Also make sure you have " + mContext.getPackageName()
                    + ".R$* configured in obfuscation. field="+field);
        }

        // Stays -1 whenever the field is missing, not public, or not readable as an int, so
        // callers must check for it before using the id.
        int id = -1;
        try
        {
            Field resField = clazz.getField(field);
            // The field is static, so the object argument to getInt is ignored.
            id = resField.getInt(field);
        }
        catch (Exception e)
        {
            Log.i(TAG,"getRes(" + clazz.getName() + ", " + field+")");
            Log.i(TAG,
                    "Error getting resource. Make sure you have copied all resources "
                            + "(res/) from SDK to your project. ");
            Log.i(TAG,e.getMessage());
        }
        return id;
    }

    public static View inflate(int resLayoutId){
        // Inflated with no parent, so the returned view is detached and the root element's
        // layout_* attributes take no effect until it is added to a parent.
        return LayoutInflater.from(getContext()).inflate(resLayoutId,null);
    }

    public static Resources getResources(){
        return getContext().getResources();
    }

    public static String getString(int resId){
        return getResources().getString(resId);
    }

    public static String[] getStringArray(int resId){
        return getResources().getStringArray(resId);
    }


    public static int getDimens(int resId){
        // Returns a whole pixel count, as Resources.getDimensionPixelSize rounds the dimension and
        // keeps any non-zero value at least 1.
        return getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId){
        return getResources().getDrawable(resId);
    }

    public static Bitmap getBitmap(int resId){
        return BitmapFactory.decodeResource(getResources(),resId);
    }

    public static int getColor(int resId){
        return getResources().getColor(resId);
    }


    public static int getColor(String colorStr){
        // colorStr must be the hex digits without a leading hash, since one is prepended: "FF0000"
        // parses as opaque red, but "#FF0000" becomes "##FF0000" and Color.parseColor throws
        // IllegalArgumentException.
        return Color.parseColor("#"+ colorStr);
    }

    public static ColorStateList getColorStateList(int resId){
        return getResources().getColorStateList(resId);
    }

    public static int dip2px(int dpValue) {
        // Rounds half up for non-negative input: 20 dp at density 2.0 gives 40.0 + 0.5 = 40.5 and
        // returns 40.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(int pxValue) {
        // The inverse of dip2px, also rounded: 45 px at density 2.0 gives 22.5 + 0.5 = 23.0 and
        // returns 23 dp.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setProductDefaultImage(int productType, TextView tv){
        // Always uses the large picture variant.
        setProductDefaultImage(productType, tv, true);
    }
    /**
     * Codes 0 through 16 each pick a small or large picture pair. Codes 6 and 8 map to the same
     * pair, and code 11 shares the camera_product_d123 pair with the fallback used for any other
     * value, negatives included. Only the background changes; the text of tv is left as it is.
     */
    public static void setProductDefaultImage(int productType, TextView tv, boolean isLarge){
        if (0 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_119_gkui_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_119_gkui);
            }
        } else if (1 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d289_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d289);
            }
        } else if (2 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_119_blackbox_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_119_blackbox);
            }
        } else if (3 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_102_renshi_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_102_renshi);
            }
        } else if (4 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d147_geko_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d147_geko);
            }
        } else if (5 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_papago_default_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_papago_default);
            }
        } else if (6 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_289_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_289);
            }
        } else if (7 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_131_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_131);
            }
        } else if (8 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_289_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_289);
            }
        } else if (9 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_102_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_102);
            }
        } else if (10 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d102_prido_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d102_prido);
            }
        } else if (11 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d123_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d123);
            }
        } else if (12 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_z3g_default_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_z3g_default);
            }
        } else if (13 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d025_iottie_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d025_iottie);
            }
        } else if (14 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d147_cobra_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d147_cobra);
            }
        } else if (15 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_lingke_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_lingke);
            }
        } else if (16 == productType){
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d123_lxp_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d123_lxp);
            }
        } else{
            if (isLarge) {
                tv.setBackgroundResource(R.mipmap.camera_product_d123_large);
            }
            else {
                tv.setBackgroundResource(R.mipmap.camera_product_d123);
            }
        }
    }

    public static float getTextWidth(String text, float textSize) {
        // A fresh TextPaint with the default typeface is used, so the width ignores any font or
        // style a real TextView would apply; textSize is in pixels, as TextPaint.setTextSize
        // expects.
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
