/*
 * Describes a recorder in the connection list, with its Wi-Fi SSID and password, its model string
 * and an isLast flag, and chooses the product picture a TextView shows as its background.
 * setProductImage walks an if/else chain of substring checks on the model, so the first match wins
 * and longer strings must be tested before shorter ones they contain. Models that match nothing
 * fall back to UIUtil.setProductDefaultImage. In every branch isLargeImg picks the large or small
 * variant of the same picture.
 */
package cn.renlario.aonicardv.bean;

import android.widget.TextView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.UIUtil;

public class RecorderConnectListBean {
    private String wifiSSID;
    private String model;
    private boolean isLast;
    private String wifiPassword;

    /**
     * Arguments come in the order SSID, model, isLast, password; only isLast and the password have
     * setters, so SSID and model stay fixed for the object's life.
     */
    public RecorderConnectListBean(String wifiSSID, String model, boolean isLast, String wifiPassword) {
        this.wifiSSID = wifiSSID;
        this.wifiPassword = wifiPassword;
        this.model = model;
        this.isLast = isLast;
    }


    public String getWifiSSID() {
        return wifiSSID;
    }

    public String getModel() {
        return model;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    @Override
    public String toString() {
        return "RecorderConnectListBean{" +
                "wifiSSID='" + wifiSSID + '\'' +
                ", model='" + model + '\'' +
                ", isLast=" + isLast +
                ", wifiPassword='" + wifiPassword + '\'' +
                '}';
    }

    public void setProductImage(TextView img, boolean isLargeImg) {
        LogUtil.e("llcTest0416","--------------getModel:"+getModel());
        // The model must be non-null: contains is called on it directly, so a null model throws
        // NullPointerException here, after the log line above has printed "null". Because the
        // chain is first-match-wins, a model holding both "D130" and "D140" only ever reaches the
        // D130 branch.
        if (getModel().contains("RS3003")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_102_renshi_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_102_renshi);
        } else if (getModel().contains("HISI PAPAGO D5")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_hisi_d164_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_hisi_d164);
        } else if (getModel().contains("D289") || getModel().contains("Cacagoo")) {
            // Reached when the model contains either of two substrings; both share the 289
            // picture.
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_289_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_289);
        } else if (getModel().contains("D130")) {
            // Every model containing "D130" lands here, including "NT D130" ones; the nested check
            // gives those the nt_d130 picture and any other D130 model the plain 130 picture.
            if (getModel().contains("NT D130")) {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_nt_d130_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_nt_d130);
            } else {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_130_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_130);
            }

        } else if (getModel().contains("NT Z3G")) {
            // NT Z3G models reuse the nt_d130 pictures rather than having their own.
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_nt_d130_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_nt_d130);
        } else if (getModel().contains("HISI AONI D122")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_hisi_d122_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_hisi_d122);
        } else if (getModel().contains("NT D144 Z-EDGE")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_nt_d144_z_edge_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_nt_d144_z_edge);
        } else if (getModel().contains("D131")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_131_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_131);
        } else if (getModel().contains("D140")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_140_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_140);
        } else if (getModel().contains("D119")) {
            // D119 models split three ways, LAMPA variant, GKUI variant, then the plain picture; a
            // model containing both markers gets the LAMPA picture because it is checked first.
            if (getModel().contains("LAMPA")) {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_119_blackbox_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_119_blackbox);
            }else if (getModel().contains("GKUI")) {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_119_gkui_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_119_gkui);
            } else {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_119_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_119);
            }

        } else if (getModel().contains("D101")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_101_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_101);
        } else if (getModel().contains("HISI PAPAGO S36 4K")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d156_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d156);
        } else if (getModel().contains("D013")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_013_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_013);
        } else if (getModel().contains("D142")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_142_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_142);
        } else if (getModel().contains("R590W")) {
            // R590W models show the 103 pictures.
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_103_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_103);
        } else if (getModel().contains("NT D016Bosch") || getModel().contains("HISI BOSCH D026")) {
            // Two different model substrings share the d289 pictures; either one is enough.
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d289_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d289);
        } else if (getModel().contains("NT D123 LXP")) {
            // Checked before the broader "NT D123" test below; swapping the two would hide this
            // branch, since "NT D123 LXP" also contains "NT D123".
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d123_lxp_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d123_lxp);
        } else if (getModel().contains("NT D123")) {
            // Inside the NT D123 branch the AVAETT variant gets its own picture and every other NT
            // D123 model the plain d123 one.
            if (getModel().contains("NT D123 AVAETT")) {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_nt_d123_avaett_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_nt_d123_avaett);
            } else {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_d123_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_d123);
            }

        } else if (getModel().contains("NT D124")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d124_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d124);
        } else if (getModel().contains("NT D125")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d125_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d125);
        } else if (getModel().contains("NT D135")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d135_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d135);
        } else if (getModel().contains("D147")) {
            // Unlike the other tests this is an exact, case-sensitive equals: only the full model
            // string gets the cobra picture, and any other model containing "D147", even with
            // extra characters or different case, gets the geko picture.
            if ("HISI COBRA D147".equals(getModel())) {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_d147_cobra_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_d147_cobra);
            } else {
                if (isLargeImg)
                    img.setBackgroundResource(R.mipmap.camera_product_d147_geko_large);
                else
                    img.setBackgroundResource(R.mipmap.camera_product_d147_geko);
            }

        } else if (getModel().contains("HISI IOTTIE D025")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d025_iottie_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d025_iottie);
        } else if (getModel().contains("MSTAR D153")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_mstar_d153_ficam_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_mstar_d153_ficam);
        } else if (getModel().contains("M26")) {
            // Tested late, so a model that also contains any earlier substring, such as "D130",
            // never reaches this branch; it reuses the d125_ficam pictures.
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d125_ficam_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d125_ficam);
        }else if (getModel().contains("NT D010 COOAU")) {
            if (isLargeImg)
                img.setBackgroundResource(R.mipmap.camera_product_d123_010_ficam_large);
            else
                img.setBackgroundResource(R.mipmap.camera_product_d123_010_ficam);
        } else {
            // No substring matched; the default image helper sets the picture, passing the same
            // isLargeImg flag.
            UIUtil.setProductDefaultImage(16, img, isLargeImg);
        }

    }

}
