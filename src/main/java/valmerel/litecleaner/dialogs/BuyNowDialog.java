/*
 * Shows a borderless purchase dialog offering a yearly and a monthly plan, reports the chosen plan
 * to the listener and then closes itself. The constructor builds everything: it sets up the
 * window, inflates the layout, wires the clicks, and decides from static values on BaseActivity
 * which plan options and which title to show. Tapping the clickable frame closes the dialog
 * without calling the listener.
 */
package valmerel.litecleaner.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import valmerel.litecleaner.R;
import valmerel.litecleaner.common.BaseActivity;

public class BuyNowDialog extends Dialog {

    /**
     * Called on each plan click and never checked for null, so callers must pass one.
     */
    private final BuyNowListener listener;
    private final Context context;
    private FrameLayout clickableFrame;
    private ImageView closeButton;
    private TextView titleView, yearPriceView, monthPriceView, yearButton, monthButton;

    public BuyNowDialog(Context context, BuyNowListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_now);
        applyWindowStyle();
        bindViews();
    }

    private void applyWindowStyle() {
        // Copies the window's current attributes and overrides only the size, so the dialog wraps
        // its layout; the transparent background lets the layout's own shape show instead of the
        // default dialog frame.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
    }


    private void bindViews() {
        clickableFrame = (FrameLayout) findViewById(R.id.clickable_frame);
        titleView = (TextView) findViewById(R.id.title);
        yearPriceView = (TextView) findViewById(R.id.year_price);
        monthPriceView = (TextView) findViewById(R.id.month_price);
        closeButton = (ImageView) findViewById(R.id.close_button);
        yearButton = (TextView) findViewById(R.id.year);
        monthButton = (TextView) findViewById(R.id.month);


        // Closing through the frame dismisses without reporting any plan.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onYearSelected();
                dismiss();
            }
        });

        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected();
                dismiss();
            }
        });

        // N picks which option to hide: monthly_subscription hides the month button and price,
        // yearly_subscription hides the year ones, and any other value shows all four. N must not
        // be null, since equals is called on it.
        if(BaseActivity.N.equals("monthly_subscription")){
            monthButton.setVisibility(View.GONE);
            monthPriceView.setVisibility(View.GONE);
        }else if(BaseActivity.N.equals("yearly_subscription")){
            yearButton.setVisibility(View.GONE);
            yearPriceView.setVisibility(View.GONE);
        }else{
            monthButton.setVisibility(View.VISIBLE);
            yearButton.setVisibility(View.VISIBLE);
            monthPriceView.setVisibility(View.VISIBLE);
            yearPriceView.setVisibility(View.VISIBLE);
        }

        // Title choice: P false gives the period prompt; P true gives the resignup prompt when O
        // is false and the update prompt when O is true.
        if(!BaseActivity.P){
            titleView.setText(R.string.subscription_period_prompt);
        }else{
            if(!BaseActivity.O){
                titleView.setText(R.string.subscription_resignup_prompt);
            }else{
                titleView.setText(R.string.subscription_update_prompt);
            }
        }

    }

    /**
     * Implemented by the caller; each method runs before the dialog dismisses itself.
     */
    public interface BuyNowListener {
        public void onYearSelected();

        public void onMonthSelected();
    }
}
