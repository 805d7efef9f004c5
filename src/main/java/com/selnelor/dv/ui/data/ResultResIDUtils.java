/*
 * Maps a button kind and its press state to an Android drawable resource ID. It picks from the
 * icon set that belongs to the app type currently held in CameraParmeras. Callers share one lazily
 * created instance, which keeps no state of its own, so every lookup reads the global app type
 * afresh through resultCurrentAppType. Unmatched combinations return -1, and two logo cases return
 * -1001 instead of a resource.
 */
package com.selnelor.dv.ui.data;

import com.gku.alex.R;
import com.selnelor.dv.ui.config.CameraParmeras;

public class ResultResIDUtils {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ResultResIDUtils instance;

    public static ResultResIDUtils getInstance() {
        if (instance == null) {
            instance = new ResultResIDUtils();
        }
        return instance;
    }

    /**
     * Private so that instances come only through getInstance.
     */
    private ResultResIDUtils() {

    }

    /**
     * btnType selects the button kind, from 0x00 to 0x05. A btnPressState of 0 picks the first
     * drawable of each pair, and any other value picks the second. For example, with APP_XTU
     * current, btnType 0x01 and btnPressState 1 yield icon_video_ing. Any btnType outside 0x00 to
     * 0x05 goes straight to the final return of -1.
     */
    public int resultID(int btnType, int btnPressState) {
        if (btnType == 0x00) {
            // resultCurrentAppType only ever returns one of the six constants tested here, so one
            // branch in this block always matches.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                return btnPressState == 0 ? R.drawable.icon_camara_normal : R.drawable.icon_camara_ing;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                return btnPressState == 0 ? R.drawable.icon_camara_normal_yutu : R.drawable.icon_camara_select_yutu;
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                return btnPressState == 0 ? R.drawable.icon_camara_normal_lamax : R.drawable.icon_camara_ing_lamax;
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                return btnPressState == 0 ? R.drawable.icon_camera_normal_x9 : R.drawable.icon_camera_select_x9;
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                return btnPressState == 0 ? R.drawable.icon_camara_normal_supermo : R.drawable.icon_camara_ing_supermo;
            }else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                return btnPressState == 0 ? R.drawable.icon_camara_normal_caddx : R.drawable.icon_camara_ing_caddx;
            }
        } else if (btnType == 0x01) {
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                return btnPressState == 0 ? R.drawable.icon_video_normal : R.drawable.icon_video_ing;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                return btnPressState == 0 ? R.drawable.icon_video_normal_yutu : R.drawable.icon_video_select_yutu;
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                return btnPressState == 0 ? R.drawable.icon_video_normal_lamax : R.drawable.icon_video_ing_lamax;
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                return btnPressState == 0 ? R.drawable.icon_video_normal_x9 : R.drawable.icon_video_select_x9;
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                return btnPressState == 0 ? R.drawable.icon_video_normal_supermo : R.drawable.icon_video_ing_supermo;
            }else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                return btnPressState == 0 ? R.drawable.icon_video_normal_caddx : R.drawable.icon_video_ing_caddx;
            }
        } else if (btnType == 0x02) {
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                return btnPressState == 0 ? R.drawable.icon_picture_normal : R.drawable.icon_picture_ing;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                return btnPressState == 0 ? R.drawable.icon_photo_normal_yutu : R.drawable.icon_photo_select_yutu;
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                return btnPressState == 0 ? R.drawable.icon_picture_normal_lamax : R.drawable.icon_picture_ing_lamax;
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                return btnPressState == 0 ? R.drawable.icon_photo_normal_x9 : R.drawable.icon_photo_select_x9;
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                return btnPressState == 0 ? R.drawable.icon_picture_normal_supermo : R.drawable.icon_picture_ing_supermo;
            }else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                return btnPressState == 0 ? R.drawable.icon_picture_normal_caddx : R.drawable.icon_picture_ing_caddx;
            }
        } else if (btnType == 0x03) {
            // Only APP_XTU returns a drawable pair for this btnType. Every other app type leaves
            // the block without returning and ends at the -1 below.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                return btnPressState == 0 ? R.drawable.icon_personal_normal : R.drawable.icon_personal_ing;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {

            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {

            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
            }else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                if (btnPressState == 0 ){

                }
            }
        } else if (btnType == 0x04) {
            // Ignores btnPressState and returns one drawable per app type. The last two app types
            // return -1 rather than a resource ID.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                return R.drawable.logo_main_xtu;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                return R.drawable.yutupro_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                return R.drawable.lamax_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                return R.drawable.logo_main_x9;
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                return -1;
            }else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                return -1;
            }
        } else if (btnType == 0x05) {
            // State 0 gives the logo_icon drawable and other states give a main logo drawable. For
            // the last two app types, a non-zero state returns -1001 instead of a resource ID.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                return btnPressState == 0 ? R.drawable.logo_icon_xtu : R.drawable.logo_main_xtu;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                return btnPressState == 0 ? R.drawable.logo_icon_yutu : R.drawable.yutupro_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                return btnPressState == 0 ? R.drawable.logo_icon_lamax : R.drawable.lamax_main_logo_1;
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                return btnPressState == 0 ? R.drawable.logo_icon_x9 : R.drawable.logo_main_x9;
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                // -1001 comes only from this line and the CADDX line below, which keeps it
                // distinct from the -1 returned for every other miss.
                return btnPressState == 0 ? R.drawable.logo_icon_supermo : -1001;
            }else if (resultCurrentAppType() == CameraParmeras.APP_CADDX){
                return btnPressState == 0 ? R.drawable.logo_icon_caddx : -1001;
            }
        }
        // Reached for an unknown btnType and for every app type other than APP_XTU under btnType
        // 0x03.
        return -1;
    }

    /**
     * Normalises CameraParmeras.CURRENT_APP_TYPE. Each of the six known constants passes through
     * unchanged, and any other value falls back to APP_XTU, so unknown types get the APP_XTU
     * drawables in resultID. Because the chain compares values in order, if two constants shared a
     * value, the earlier one in the chain would be returned.
     */
    public int resultCurrentAppType() {
        return CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU ? CameraParmeras.APP_XTU
                : CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU ? CameraParmeras.APP_YUTU
                : CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX ? CameraParmeras.APP_LAMAX
                : CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9 ? CameraParmeras.APP_X9
                : CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO ? CameraParmeras.APP_SUPERMO
                : CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX ? CameraParmeras.APP_CADDX
                : CameraParmeras.APP_XTU;
    }
}
