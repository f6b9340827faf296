/*
 * Shows a dialog that loops a hand-pointer tutorial over an animated picture until the user
 * presses the got-it button, which asks the hosting MediaActivity to request tree access. The
 * first layout pass supplies the picture's width, and then a chain of steps starts. Four hint
 * steps each swap the picture's drawable and tap a hand image placed at an offset from the right
 * edge. The picture then fades out and back in, and the first hint runs again. Each step starts
 * the next from an animator end listener or a delayed handler post, and every step checks the
 * released flag, so the chain stops after dismissal.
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

import valmerel.litecleaner.MediaActivity;
import valmerel.litecleaner.R;
import valmerel.litecleaner.utils.GeneralUtils;
import valmerel.litecleaner.views.AccessibilityDialogAnimationView;

/**
 * dialog that will play the animations of the selection process of the root directory
 */
public class AccessibilityDialogFragment extends DialogFragment {
    /**
     * Shared scale targets for the hand's press effect (shrink to 90%, then back to full size),
     * reused by the animators of every hint step.
     */
    PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
    PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
    PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
    PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
    private View rootView;
    /**
     * Animator of whichever step is running now; each step replaces it, and onDismiss stops
     * whatever it holds at that moment.
     */
    private AnimatorSet animatorSet;
    private TextView gotItButton;
    private ImageView handView;
    private AccessibilityDialogAnimationView animationView;
    /**
     * Width of the animation view from the first layout pass; each hand x position is measured
     * back from it.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Set once on dismissal. Every step method does nothing while it is true, so delayed posts
     * that fire after the views are nulled never touch them.
     */
    private boolean released;


    /**
     * Creates a new instance of the accessibility dialog fragment
     *
     * @return created fragment instance
     */
    public static AccessibilityDialogFragment newInstance() {
        return new AccessibilityDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar; a theme of 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onPause() {
        // Dismissing on every pause runs the onDismiss teardown, so no animator or delayed step
        // keeps running while the screen is not in front.
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.accessibility_dialog_layout, container, false);

        gotItButton = (TextView) rootView.findViewById(R.id.got_it);
        animationView = (AccessibilityDialogAnimationView) rootView.findViewById(R.id.animation_view);
        handView = (ImageView) rootView.findViewById(R.id.hand_left);

        // The host activity must be a MediaActivity, since the click casts to it; dismiss then
        // runs the same teardown as any other dismissal.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //passing the request to the MediaActivity to handle
                ((MediaActivity) getActivity()).requestTreeAccess();
                Log.e("dialogs", "onClick: called");
                dismiss();
            }
        });

        // The observer is checked for liveness because adding a listener to a dead observer
        // throws.
        ViewTreeObserver viewTreeObserver = animationView.getViewTreeObserver();
        //checking if the view tree of the current view alive or not to do the required operations to it
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //removing the listener of the creation of the layout
                    animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Sizes are only real after layout, so they are read here rather than in
                    // onCreateView. Because the listener removed itself just above, later layout
                    // passes cannot start a second, overlapping loop.
                    viewWidth = animationView.getWidth();
                    viewHeight = animationView.getHeight();
                    playSdcardNotSelectedHint();
                }
            });
        }
        return rootView;
    }

    /**
     * First step of the loop, also re-entered from fadeInSdcardIcon. The next three steps repeat
     * its timing: a 1100 ms start delay, then a 180 ms fade-in, a 100 ms press, a 100 ms release
     * and a 180 ms fade-out. The animator therefore ends 1660 ms after the step begins, and the
     * end listener waits 1000 ms more, so each hint takes 2660 ms.
     */
    void playSdcardNotSelectedHint() {
        if (!released) {
            //setting the view to have alpha 1 (visible)
            animationView.setAlpha(1f);
            animationView.setMovingStart(0);
            animationView.setDrawable(R.drawable.sdcard_not_selected);
            //fade in the hand view
            handView.setVisibility(View.VISIBLE);
            // The hand is placed from the right edge, so a larger dp offset moves it further left
            // whatever the view's width. For example, with a 600 px view and dpToPx(87) giving
            // 174, x is 426 px.
            handView.setTranslationX(viewWidth - GeneralUtils.dpToPx(87));
            handView.setTranslationY(GeneralUtils.dpToPx(11));
            handView.setAlpha(0f);

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                    ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180));

            animatorSet.setStartDelay(1100);
            // Animator callbacks arrive only on later frames, so attaching the listener just after
            // start still catches the end event.
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Returns the hand to the origin and hides it, so nothing stays on screen
                    // during the 1000 ms gap.
                    animationView.setMovingStart(0);
                    handView.setTranslationX(0);
                    handView.setTranslationY(0);
                    handView.setVisibility(View.GONE);
                    //do it after 1 second
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playSelectSdcardHint();
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Second hint: same timing as the first, using the select_sdcard drawable with the hand 150 dp
     * in from the right and 55 dp down.
     */
    private void playSelectSdcardHint() {
        if (!released) {
            animationView.setAlpha(1f);
            animationView.setMovingStart(0);
            animationView.setDrawable(R.drawable.select_sdcard);
            handView.setVisibility(View.VISIBLE);
            handView.setTranslationX(viewWidth - GeneralUtils.dpToPx(150));
            handView.setTranslationY(GeneralUtils.dpToPx(55));
            handView.setAlpha(0f);

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                    ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180));
            animatorSet.setStartDelay(1100);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setMovingStart(0);
                    handView.setTranslationX(0);
                    handView.setTranslationY(0);
                    handView.setVisibility(View.GONE);
                    //do it after 1 second
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playSdcardSelectedHint();
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Third hint: sdcard_selected drawable, hand 300 dp in from the right and 150 dp down; its end
     * listener sets the same drawable again before the pause.
     */
    private void playSdcardSelectedHint() {
        if (!released) {
            animationView.setAlpha(1f);
            animationView.setMovingStart(0);
            animationView.setDrawable(R.drawable.sdcard_selected);
            handView.setVisibility(View.VISIBLE);
            handView.setTranslationX(viewWidth - GeneralUtils.dpToPx(300));
            handView.setTranslationY(GeneralUtils.dpToPx(150));
            handView.setAlpha(0f);

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                    ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180));

            animatorSet.setStartDelay(1100);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setMovingStart(0);
                    animationView.setDrawable(R.drawable.sdcard_selected);
                    handView.setTranslationX(0);
                    handView.setTranslationY(0);
                    handView.setVisibility(View.GONE);
                    //do it after 1 second
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playSetAsRootHint();
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Fourth hint: set_sdcard_as_root drawable, hand 175 dp in from the right and 345 dp down;
     * after its 1000 ms pause the picture fades out.
     */
    private void playSetAsRootHint() {
        if (!released) {
            animationView.setAlpha(1f);
            animationView.setMovingStart(0);
            animationView.setDrawable(R.drawable.set_sdcard_as_root);
            handView.setVisibility(View.VISIBLE);
            handView.setTranslationX(viewWidth - GeneralUtils.dpToPx(175));
            handView.setTranslationY(GeneralUtils.dpToPx(345));
            handView.setAlpha(0f);

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                    ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                    ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180));
            animatorSet.setStartDelay(1100);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setMovingStart(0);
                    handView.setTranslationX(0);
                    handView.setTranslationY(0);
                    handView.setVisibility(View.GONE);
                    //do it after 1 second
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            fadeOutRootIcon();
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Fades the whole animation view to alpha 0 over 1000 ms with no start delay, keeping the root
     * drawable shown while it goes.
     */
    void fadeOutRootIcon() {
        if (!released) {
            animationView.setMovingStart(0);
            animationView.setDrawable(R.drawable.set_sdcard_as_root);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator.ofFloat(animationView, "alpha", 0f).setDuration(1000));
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeInSdcardIcon();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Swaps to the first hint's drawable while the view is still invisible, fades it in over 600
     * ms, then restarts the loop. A full cycle is four hints at 2660 ms each plus 1000 ms out and
     * 600 ms in, so the first hint restarts 12240 ms after it last began.
     */
    void fadeInSdcardIcon() {
        if (!released) {
            animationView.setMovingStart(0);
            animationView.setDrawable(R.drawable.sdcard_not_selected);

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(ObjectAnimator.ofFloat(animationView, "alpha", 1f).setDuration(600));
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    playSdcardNotSelectedHint();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null when dismissed before the first layout pass has started the loop.
        if (animatorSet != null) {
            // Listeners are removed first because end() fires onAnimationEnd, which would
            // otherwise post the next step; the set is then ended and cancelled.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
        // The views still exist here, so their animations must be cleared before releaseViews
        // nulls them.
        rootView.clearAnimation();
        clearAnimations();
        // getActivity is null once the fragment is detached. Otherwise the host, which again must
        // be a MediaActivity, is asked to drop the fragment stored under the
        // sdcard_dialog_fragment tag.
        if (getActivity() != null) {
            ((MediaActivity) getActivity()).removeFragment("sdcard_dialog_fragment");
        }
        // Runs last; from here on every step method returns at once because released is true.
        releaseViews();
    }

    /**
     * Dereferences both views, so it must run before releaseViews.
     */
    public void clearAnimations() {
        animationView.clearAnimation();
        handView.clearAnimation();
    }

    /**
     * Drops the view references, so queued posts and the fragment no longer hold any views after
     * dismissal.
     */
    private void releaseViews() {
        released = true;
        animationView = null;
        handView = null;
        gotItButton = null;
        rootView = null;
        animatorSet = null;
    }
}
