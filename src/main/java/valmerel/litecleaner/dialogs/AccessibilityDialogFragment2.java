/*
 * Shows a dialog that loops a hint animation and, when the got-it view is tapped, calls the host
 * activity's openWriteSettings and closes. onCreateView inflates the layout, then waits for the
 * first layout pass, whose listener records the animation view's width and starts the loop. The
 * loop is a chain of steps: showHandHint plays a hand tap, fadeOutAnimation hides the animation
 * view, and fadeInAnimation restores it and calls showHandHint again. Each step is started from
 * the previous step's end listener or from a Handler post. The shared released flag ends the
 * chain: onDismiss sets it through releaseViews, and every step checks it before touching the
 * views, which are null by then.
 */
package valmerel.litecleaner.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import valmerel.litecleaner.BatteryActivity;
import valmerel.litecleaner.R;
import valmerel.litecleaner.utils.GeneralUtils;
import valmerel.litecleaner.views.AccessibilityDialogAnimationView;

public class AccessibilityDialogFragment2 extends DialogFragment {
    private View rootView;
    private TextView gotItButton;
    private AccessibilityDialogAnimationView animationView;
    private ImageView handView;
    /**
     * The width is read once after the first layout, because getWidth returns 0 before layout;
     * every run of the tap places the hand from it.
     */
    private int viewWidth, viewHeight;
    /**
     * Set only by releaseViews; once it is true every loop step returns without work, so Handler
     * posts that are still pending after a dismiss do nothing.
     */
    private boolean released;
    /**
     * Holds only the step that is running now; each step replaces it, so onDismiss stops whichever
     * one is active.
     */
    private AnimatorSet animatorSet;

    /**
     * Shared by every run of the tap: the press shrinks the hand to 90% and the following animator
     * brings it back to full size.
     */
    PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
    PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
    PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

    /**
     * The bundle set with setArguments is kept by the framework when it recreates the fragment.
     */
    public static AccessibilityDialogFragment2 newInstance(int type) {
        AccessibilityDialogFragment2 fragment = new AccessibilityDialogFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows no title bar; a theme of 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onPause() {
        // Dismissing on each pause stops the loop and releases the views, so the dialog never
        // resumes after a pause and has to be shown again.
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.accessibility_dialog_layout, container, false);
        gotItButton = (TextView) rootView.findViewById(R.id.got_it);
        animationView = (AccessibilityDialogAnimationView) rootView.findViewById(R.id.animation_view);
        handView = (ImageView) rootView.findViewById(R.id.hand_left);
        // The host must be a BatteryActivity, or the cast throws ClassCastException on tap; the
        // dismiss that follows runs onDismiss, which stops the loop.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BatteryActivity) getActivity()).openWriteSettings();
                Log.e("dialogs", "onClick: called");
                AccessibilityDialogFragment2.this.dismiss();

            }
        });

        ViewTreeObserver viewTreeObserver = animationView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs once; otherwise a later relayout would
                    // start a second loop next to the first.
                    animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    viewWidth = animationView.getWidth();
                    viewHeight=animationView.getHeight();
                    showHandHint();
                }
            });
        }


        return rootView;
    }


    /**
     * Resets the view to its first image, places the hand and plays a tap: fade in 180 ms, press
     * 100 ms, release 100 ms, fade out 180 ms. With the 1100 ms start delay the tap ends 1660 ms
     * after the call.
     */
    void showHandHint(){
        if(!released) {
            animationView.setAlpha(1f);
            animationView.setMovingStart(0f);
            animationView.setDrawable(R.drawable.settings_permission_off);
            handView.setVisibility(View.VISIBLE);
            // The x offset is the view width minus GeneralUtils.dpToPx(87), so the hand follows
            // the right edge whatever width the layout gave.
            handView.setTranslationX(viewWidth - GeneralUtils.dpToPx(87));
            handView.setTranslationY(GeneralUtils.dpToPx(65f));
            // Alpha starts at 0 so the first animator fades the hand in instead of showing it at
            // once.
            handView.setAlpha(0f);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator
                            .ofFloat(handView, "alpha", 1f)
                            .setDuration(180),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY)
                            .setDuration(100),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY)
                            .setDuration(100),
                    ObjectAnimator
                            .ofFloat(handView, "alpha", 0f)
                            .setDuration(180));
            animatorSet.setStartDelay(1100);
            animatorSet.start();
            // The set finishes at the earliest 1660 ms after start(), so a listener added right
            // after start() is in place before the end callback.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Switches to the second image and hides the hand; its translation goes back
                    // to 0 until the next run sets its position again.
                    animationView.setMovingStart(0f);
                    animationView.setDrawable(R.drawable.settings_permission_on);
                    handView.setTranslationX(0);
                    handView.setTranslationY(0);
                    handView.setVisibility(View.GONE);
                    // This post is not removed on dismiss; it is the released check in
                    // fadeOutAnimation that stops it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeOutAnimation();
                        }
                    }, 2000);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Fades the whole animation view out over 1000 ms after a 300 ms delay, then waits 500 ms and
     * calls fadeInAnimation. One full loop takes 1660 + 2000 + 1300 + 500 + 600 = 6060 ms.
     */
    void fadeOutAnimation(){
        if(!released) {

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator
                    .ofFloat(animationView, "alpha", 0f)
                    .setDuration(1000));
            animatorSet.setStartDelay(300);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeInAnimation();
                        }
                    },500);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Sets the first image while the view is still fully transparent, so the image change is
     * hidden. It then fades the view in over 600 ms with no delay and starts the next tap.
     */
    void fadeInAnimation(){
        if(!released) {
            animationView.setMovingStart(0f);
            animationView.setDrawable(R.drawable.settings_permission_off);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator
                    .ofFloat(animationView, "alpha", 1f)
                    .setDuration(600));
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    showHandHint();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Listeners go first so that end() cannot fire onAnimationEnd and schedule the next step
        // of the loop.
        // Null when dismissed before the first layout pass has started the loop.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }

        // clearAnimation stops view Animations started with startAnimation; these are separate
        // from the Animator set stopped above.
        rootView.clearAnimation();
        this.clearAnimations();
        // A pause has already removed the fragment, so there is no activity then.
        if (getActivity() != null) {
            ((BatteryActivity) getActivity()).removeFragmentByTag("settings_dialog_fragment");
        }
        // Must come last, because the calls above still use the fields that it sets to null.
        releaseViews();

    }

    /**
     * Uses both view fields, so it must be called before releaseViews.
     */
    public void clearAnimations() {
        animationView.clearAnimation();
        handView.clearAnimation();
    }

    private void releaseViews() {
        // Set before the fields are nulled, so every later loop step returns at its released
        // check.
        released = true;
        animationView = null;
        handView = null;
        gotItButton = null;
        rootView = null;
        animatorSet = null;
    }
}
