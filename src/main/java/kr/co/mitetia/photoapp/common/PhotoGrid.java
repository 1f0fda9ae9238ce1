/*
 * Positions and sizes a TableLayout overlay inside a FrameLayout through one shared
 * FrameLayout.LayoutParams that holds the chosen corner as gravity and the width in pixels. The
 * corner, the width and the portrait flag are read from MySharedPreferences in the constructor and
 * written back when rotate(), widen() or adjustPosition() change them. draw() lets
 * adjustPosition() set the rotation and margins first, then applies the params to the grid.
 * rotate() moves the grid one corner and, outside the gallery screen, moveFlash() moves the flash
 * and shutter buttons to match. In portrait mode the grid is turned 270 degrees and offset by
 * margins so the rotated box still meets its corner.
 */
package kr.co.mitetia.photoapp.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.example.hasung.jarproject2.MySharedPreferences;

import kr.co.mitetia.photoapp.CameraActivity;

public class PhotoGrid {
    private TableLayout grid;
    private Context context;
    private MySharedPreferences prefs;
    /**
     * True means the grid is drawn turned 270 degrees; rotate() flips it each time the grid leaves
     * the top-right corner.
     */
    private boolean nowPortraitMode;
    /**
     * Saved width in dp before any gallery scaling; widen() steps from this value.
     */
    private int width;

    /**
     * Position codes returned by getGravity(); rotate(), moveFlash() and setmargin() switch on
     * these codes rather than on raw gravity bits.
     */
    private final static int TOP_RIGHT = 1;
    private final static int BOTTOM_RIGHT = 2;
    private final static int BOTTOM_LEFT = 3;
    private final static int TOP_LEFT = 4;

    /**
     * One params object is edited in place by every method and is only pushed to the grid by
     * draw().
     */
    private FrameLayout.LayoutParams params;
    /**
     * Stays false with the two-argument constructor; when true, setWidth() scales the width and
     * adjustPosition() does not save the portrait flag.
     */
    private boolean isGalleryFragment;

    public PhotoGrid(Context context, TableLayout grid) {
        this.grid = grid;
        this.context = context;
        prefs = MySharedPreferences.getPref();
        width = prefs.getValue(Constants.PREF_PROP_PHOTOGRID_WIDTH, Constants.PHOTOGRID_DEFAULT_WIDTH);
        // Uses the unscaled width even for the gallery, because isGalleryFragment is still false
        // here; only setWidth() applies the 0.76 factor.
        params = new FrameLayout.LayoutParams(Util.dpToPx(context, width), FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-right is the corner used when no position has been saved.
        params.gravity = prefs.getValue(Constants.PREF_PROP_PHOTOGRID_POSITION, Gravity.BOTTOM | Gravity.RIGHT);
        nowPortraitMode = prefs.getValue(Constants.PREF_PROP_PHOTOGRID_PORTRAIT_MODE, Constants.PHOTOGRID_PORTRAIT_MODE);
    }
    public PhotoGrid(Context context, TableLayout grid, boolean isGallery) {
        this(context, grid);
        isGalleryFragment = isGallery;
    }

    public boolean isPortraitMode() {
        return nowPortraitMode;
    }

    public boolean isHidden() {
        // Counts both INVISIBLE and GONE as hidden.
        return grid.getVisibility() != View.VISIBLE;
    }

    // 현재 gravity 를 위치 코드로 변환 : 우상 : 1, 우하 : 2, 좌하 : 3, 좌상 : 4
    private int getGravity() {
        // Only exact combinations match, so any other value, including TOP|RIGHT or a saved
        // gravity with extra bits, falls to TOP_RIGHT.
        switch (params.gravity) {
            case Gravity.LEFT | Gravity.TOP:
                return TOP_LEFT; // 4
            case Gravity.LEFT | Gravity.BOTTOM:
                return BOTTOM_LEFT;  // 3
            case Gravity.RIGHT | Gravity.BOTTOM:
                return BOTTOM_RIGHT; // 2
            default:
                return TOP_RIGHT; // 1
        }
    }

    // Change Photogrid Position : Top_left, Top_right, Bottom_left, Bottom_right...
    public void rotate() {
        // Both branches step bottom-right, bottom-left, top-left, top-right, and only the step out
        // of top-right flips the mode, so eight calls return to the start. For example, portrait
        // at top-right becomes landscape at bottom-right.
        if (nowPortraitMode) {
            switch (getGravity()) {
                case BOTTOM_LEFT:   // 3
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case TOP_LEFT:      // 4
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case BOTTOM_RIGHT:  // 2
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                default:
                    nowPortraitMode = false;
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            }
        } else {
            switch (getGravity()) {
                case BOTTOM_LEFT:   // 3
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case TOP_LEFT:      // 4
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case BOTTOM_RIGHT:  // 2
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                default:
                    nowPortraitMode = true;
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            }
        }
        // Only the corner is saved here; the portrait flag is saved later by adjustPosition()
        // inside draw().
        prefs.put(Constants.PREF_PROP_PHOTOGRID_POSITION, params.gravity);
        // Buttons are moved before draw() so that they and the grid change together on each
        // rotate() call.
        moveFlash();
        draw();
    }

    public void moveFlash() {
        // Returns early for the gallery screen; any other context must be a CameraActivity, or the
        // casts below throw ClassCastException.
        if (context.getClass().getSimpleName().trim().equalsIgnoreCase("GalleryActivity")) {
            return;
        }
        Button btnFlash = ((CameraActivity) context).btnCameraFlash;
        ImageButton btnTakePhoto = ((CameraActivity) context).btnTakePhoto;
        // This is the flash button's own params object, so the gravity and margins below are
        // changed on it directly.
        FrameLayout.LayoutParams lp_flash = (FrameLayout.LayoutParams) btnFlash.getLayoutParams();

        switch (getGravity()) {
            case BOTTOM_RIGHT: {
                if (nowPortraitMode) {
                    btnFlash.setRotation(270);
                    lp_flash.gravity = Gravity.LEFT | Gravity.TOP;
                    lp_flash.setMargins(Util.dpToPx(context, 40), Util.dpToPx(context, 30), 0, 0);
                    // Spins the shutter button from 90 degrees back to 0 about its centre over 500
                    // ms, then -90 is set as its resting angle.
                    RotateAnimation animation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setInterpolator(new LinearInterpolator());
                    btnTakePhoto.startAnimation(animation);
                    btnTakePhoto.setRotation(-90);
                } else {
                    btnFlash.setRotation(0);
                    btnTakePhoto.setRotation(0);
                    RotateAnimation animation = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setInterpolator(new LinearInterpolator());
                    btnTakePhoto.startAnimation(animation);
                    btnTakePhoto.setRotation(0);
                    lp_flash.gravity = Gravity.TOP | Gravity.RIGHT;
                    lp_flash.setMargins(0, Util.dpToPx(context, 30), Util.dpToPx(context, 30), 0);
                }
                break;
            }

            // In landscape at top-left the buttons keep their current placement.
            case TOP_LEFT:
            {

                if (nowPortraitMode) {
                    btnFlash.setRotation(270);
                    btnTakePhoto.setRotation(270);
                    lp_flash.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    lp_flash.setMargins(Util.dpToPx(context, 30), 0, 0, Util.dpToPx(context, 20));
                }
                break;
            }

            case BOTTOM_LEFT: {
                if (nowPortraitMode) {
                    btnFlash.setRotation(270);
                    btnTakePhoto.setRotation(270);
                    lp_flash.gravity = Gravity.LEFT | Gravity.TOP;
                    lp_flash.setMargins(Util.dpToPx(context, 40), Util.dpToPx(context, 30), 0, 0);
                } else {
                    btnFlash.setRotation(0);
                    btnTakePhoto.setRotation(0);
                    lp_flash.gravity = Gravity.RIGHT | Gravity.TOP;
                    lp_flash.setMargins(0, Util.dpToPx(context, 30), Util.dpToPx(context, 30), 0);
                }
                break;
            }

            // Top-right and any unmatched corner: the flash always goes to the top-left, and the
            // buttons are only turned in portrait mode.
            default:
                if (nowPortraitMode) {
                    btnFlash.setRotation(270);
                    btnTakePhoto.setRotation(270);
                }
                lp_flash.gravity = Gravity.LEFT | Gravity.TOP;
                lp_flash.setMargins(Util.dpToPx(context, 40), Util.dpToPx(context, 30), 0, 0);
        }
    }

    private void adjustPosition() {
        // The gallery fragment draws with the saved mode but never writes its own mode back.
        if (!isGalleryFragment) {
            prefs.put(Constants.PREF_PROP_PHOTOGRID_PORTRAIT_MODE, nowPortraitMode);
        }
        if (!nowPortraitMode) {
            grid.setRotation(0);
            params.setMargins(0, 0, 0, 0);
            return;
        }

        // Margins are set before the rotation; they use grid.getHeight(), which is 0 before the
        // first layout pass, so the margin then depends only on the width.
        setmargin();
        grid.setRotation(270);
    }

    // 회전된 그리드가 모서리에 붙도록 가로/세로 차이의 절반만큼 여백을 준다
    private void setmargin() {
        int w = prefs.getValue(Constants.PREF_PROP_PHOTOGRID_WIDTH, Constants.PHOTOGRID_DEFAULT_WIDTH);
        int h = Util.pxToDp(context, grid.getHeight());

        // The halves use integer division, so 161 becomes 80. Example: width 160 dp and height 100
        // dp give 80 - 50 = 30 dp, which is then converted to px. abs keeps the margin positive
        // when the height is larger.
        int margin = Math.abs(Util.dpToPx(context, Math.round((w / 2 - h / 2))));

        // The negative margin pulls the grid past the side edge, where the rotated box sticks out,
        // and the positive one pushes it in from the top or bottom edge.
        switch (getGravity()) {
            case BOTTOM_LEFT: {
                params.setMargins(-margin, 0, 0, margin);
                break;
            }
            case TOP_LEFT: {
                params.setMargins(-margin, margin, 0, 0);
                break;
            }
            case TOP_RIGHT: {
                params.setMargins(0, margin, -margin, 0);
                break;
            }
            default:
                params.setMargins(0, 0, -margin, margin);
        }
    }

    public void setNowPortraitMode(boolean nowPortraitMode) {
        this.nowPortraitMode = nowPortraitMode;
    }

    public void widen() {
        int widthLevel = width + Constants.PHOTOGRID_RESIZE_WIDTH;
        // Going past the maximum wraps back to the default width, not to the maximum.
        if (widthLevel > Constants.PHOTOGRID_MAX_WIDTH) widthLevel = Constants.PHOTOGRID_DEFAULT_WIDTH;
        width = widthLevel;
        prefs.put(Constants.PREF_PROP_PHOTOGRID_WIDTH, widthLevel);
        setWidth();
        draw();
    }

    public void setWidth() {
        // The gallery shows the grid at 0.76 of the saved width, for example 160 becomes 122; the
        // width field keeps the unscaled value that widen() steps from.
        int shown = width;
        if (isGalleryFragment) {
            shown = (int) Math.round(width * 0.76);
        }
        // Only the params are changed here; the grid shows the new width after the next draw().
        params.width = Util.dpToPx(context, shown);
    }

    public void draw() {
        // adjustPosition() runs first so that its margins and rotation are set when the params are
        // applied.
        adjustPosition();
        grid.setLayoutParams(params);
    }

    public void draw(boolean visible) {
        draw();
        if (visible) {
            grid.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still keeps the grid's space in the layout.
            grid.setVisibility(View.INVISIBLE);
        }
    }
}
