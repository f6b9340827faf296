/*
 * Shows a dialog that loops a two-tap hint animation and, when the got-it view is tapped, calls
 * the host activity's openUsageAccessSettings and closes. onCreateView inflates the layout, then
 * waits for the first layout pass, whose listener records the animation view's width and starts
 * the loop. showFirstHint taps on the list image, showSecondHint taps on the disabled image, and
 * fadeOutAnimation and fadeInAnimation hide and restore the view before showFirstHint runs again.
 * Each step is started from the previous step's end listener or from a Handler post, and the
 * current step is kept in animatorSet. The shared released flag, set through releaseViews when the
 * dialog is dismissed, makes every later step return before it touches the now-null views.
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

import valmerel.litecleaner.R;
import valmerel.litecleaner.RAMActivity;
import valmerel.litecleaner.utils.GeneralUtils;
import valmerel.litecleaner.views.AccessibilityDialogAnimationView;

public class UsageAccessDialogFragment extends DialogFragment {
    private View rootView;
    private TextView gotItButton;
    private AccessibilityDialogAnimationView animationView;
    private ImageView handView;
    /**
     * The width is read once after the first layout, because getWidth returns 0 before layout;
     * both taps place the hand from it.
     */
    private int viewWidth, viewHeight;
    /**
     * Set only by releaseViews; once it is true every step returns at once, so Handler posts still
     * pending after a dismiss do nothing.
     */
    private boolean released;
    /**
     * Holds only the step running now; each step replaces it, so onDismiss stops whichever one is
     * active.
     */
    private AnimatorSet animatorSet;
    /**
     * Shared by both taps and every loop: the press shrinks the hand to 90% and the following
     * animator restores full size.
     */
    PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
    PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
    PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

    /**
     * The bundle set with setArguments is kept by the framework when it recreates the fragment.
     */
    public static UsageAccessDialogFragment newInstance(int type) {
        UsageAccessDialogFragment fragment = new UsageAccessDialogFragment();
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
        // The host must be a RAMActivity, or the cast throws ClassCastException on tap; the
        // dismiss that follows runs onDismiss, which stops the loop.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RAMActivity) getActivity()).openUsageAccessSettings();
                Log.e("dialogs", "onClick: called");
                UsageAccessDialogFragment.this.dismiss();

            }
        });

        // The width is unknown until layout, so the first step waits for the first global layout.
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
                    showFirstHint();
                }
            });
        }


        return rootView;
    }



    /**
     * Resets the view to the list image, places the hand and plays a tap: fade in 180 ms, press
     * 100 ms, release 100 ms, fade out 180 ms. With the 1100 ms start delay the tap ends 1660 ms
     * after the call.
     */
    void showFirstHint(){
        if(!released) {
            animationView.setAlpha(1f);
            animationView.setMovingStart(0f);
            animationView.setDrawable(R.drawable.usage_access_list);
            handView.setVisibility(View.VISIBLE);
            // The x offset is the view width minus GeneralUtils.dpToPx(250) and the y offset is
            // GeneralUtils.dpToPx(130f), so the position follows the view's right edge.
            handView.setTranslationX(viewWidth - GeneralUtils.dpToPx(250));
            handView.setTranslationY(GeneralUtils.dpToPx(130f));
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
                    animationView.setMovingStart(0f);
                    // Switches to the disabled image and hides the hand; its translation goes back
                    // to 0 until the next tap sets it again.
                    animationView.setDrawable(R.drawable.usage_access_disabled);
                    handView.setTranslationX(0);
                    handView.setTranslationY(0);
                    handView.setVisibility(View.GONE);
                    // A 1000 ms pause between the two taps; the post is not removed on dismiss, so
                    // showSecondHint relies on its released check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSecondHint();
                        }
                    }, 1000);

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
     * Plays the same tap at a second position. It sets the disabled image again even though the
     * first tap's end already showed it, and alpha 1 is set again as well. The start delay is only
     * 300 ms, so this tap ends 860 ms after the call.
     */
    void showSecondHint(){
        if(!released) {
            animationView.setAlpha(1f);
            animationView.setMovingStart(0f);
            animationView.setDrawable(R.drawable.usage_access_disabled);
            handView.setVisibility(View.VISIBLE);
            // The hand is placed at the view width minus GeneralUtils.dpToPx(95) and at
            // GeneralUtils.dpToPx(100f) down, each time from the translation of 0 left by the
            // first tap's end.
            handView.setTranslationX(viewWidth - GeneralUtils.dpToPx(95));
            handView.setTranslationY(GeneralUtils.dpToPx(100f));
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
            animatorSet.setStartDelay(300);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animationView.setMovingStart(0f);
                    // Switches to the enabled image, then hides the hand and waits 2000 ms before
                    // the view fades out.
                    animationView.setDrawable(R.drawable.usage_access_enabled);
                    handView.setTranslationX(0);
                    handView.setTranslationY(0);
                    handView.setVisibility(View.GONE);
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
     * Fades the whole view out over 1000 ms after a 300 ms delay, then waits 500 ms and calls
     * fadeInAnimation. One loop takes 1660 + 1000 + 860 + 2000 + 1300 + 500 + 600 = 7920 ms.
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
                    // The post is not removed on dismiss; fadeInAnimation checks released before
                    // it touches the views.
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
     * Sets the list image while the view is still fully transparent, so the image change is
     * hidden. It then fades the view in over 600 ms with no delay; its end starts showFirstHint,
     * which closes the loop.
     */
    void fadeInAnimation(){
        if(!released) {
            animationView.setMovingStart(0f);
            animationView.setDrawable(R.drawable.usage_access_list);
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
                    showFirstHint();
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
        // Listeners are removed before end() so the forced end does not post the next loop step.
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
            ((RAMActivity) getActivity()).removeFragment("usage_access_dialog_fragment");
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
        // Set before the fields are nulled, so every later step, whether posted or started from a
        // listener, returns at its released check.
        released = true;
        animationView = null;
        handView = null;
        gotItButton = null;
        rootView = null;
        animatorSet = null;
    }
}
