/*
 * Shows a whole number stepped by 10 between -50 and 50 with minus and plus buttons, and it never
 * rests on 0. Button clicks go through onClick to decrease or increase, and setValue takes values
 * from outside. Every path ends in updateViews, which shows the number, dims the button at a
 * reached bound and notifies the listener.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;

public class Stepper extends RelativeLayout implements View.OnClickListener {
    private TextView valueText;
    private View decrementButton;
    private View incrementButton;

    /**
     * The value starts at the upper bound, so the first updateViews during construction dims the
     * increment button.
     */
    private int value = 50;
    private StepperListener listener;

    public Stepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Stepper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Example: from -50 the raw -60 is clamped back to -50, and from 10 the raw 0 becomes -10.
     */
    private void decrease() {
        value -= 10;

        if (value < -50) {
            value = -50;
        } else if (value == 0) {
            // skip zero: go 20 below the previous value
            value -= 10;
        }

        updateViews();
    }

    /**
     * Example: from 50 the raw 60 is clamped back to 50, and from -10 the raw 0 becomes 10.
     */
    private void increase() {
        value += 10;

        if (value > 50) {
            value = 50;
        } else if (value == 0) {
            // skip zero: go 20 above the previous value
            value += 10;
        }

        updateViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.components_stepper, this);

        valueText = findViewById(R.id.value_text);
        decrementButton = findViewById(R.id.decrement_button);
        incrementButton = findViewById(R.id.increment_button);

        decrementButton.setOnClickListener(this);
        incrementButton.setOnClickListener(this);

        // The listener defaults to the hosting Context when it implements StepperListener, and
        // setListener can replace it later. Because updateViews runs at the end of construction,
        // that Context is called once with the starting value.
        if (getContext() instanceof StepperListener) {
            listener = (StepperListener) getContext();
        }

        updateViews();
    }

    private void updateViews() {
        valueText.setText(String.valueOf(value));

        if (value == -50) {
            decrementButton.setAlpha(0.5f);
            incrementButton.setAlpha(1f);
        } else if (value == 50) {
            decrementButton.setAlpha(1f);
            incrementButton.setAlpha(0.5f);
        } else {
            // Away from the bounds, each call restores at most one dimmed button, and it checks
            // the decrement button first.
            if (Float.compare(decrementButton.getAlpha(), 1f) != 0) {
                decrementButton.setAlpha(1f);
            } else if (Float.compare(incrementButton.getAlpha(), 1f) != 0) {
                incrementButton.setAlpha(1f);
            }
        }

        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.decrement_button:
                decrease();
                break;
            case R.id.increment_button:
                increase();
                break;
        }
    }

    /**
     * Out-of-range input is clamped and 0 becomes 10, so 73 gives 50 and 0 gives 10. Values off
     * the 10 grid, such as 23, are kept as given, and later steps move from there (23 then 33).
     */
    public void setValue(int value) {
        this.value = value;

        if (this.value > 50) {
            this.value = 50;
        } else if (this.value < -50) {
            this.value = -50;
        } else if (this.value == 0) {
            this.value += 10;
        }

        updateViews();
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }
}
