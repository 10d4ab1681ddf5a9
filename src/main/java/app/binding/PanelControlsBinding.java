/*
 * Wraps an already inflated panel whose root is a FrameLayout and gives callers typed, non-null
 * references to its fifteen children: seven text views, four image buttons, two frame panels, a
 * button row and a guideline. There is no inflate method here, so the caller inflates the layout
 * itself and passes the root to bind. bind resolves every child by ID in a fixed order and throws
 * on the first one it cannot find. It then hands all of them to the private constructor, after
 * which the references never change.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

/**
 * Children are reached through the public final fields. getRoot is the only method the ViewBinding
 * interface adds.
 */
public final class PanelControlsBinding implements ViewBinding {

    @NonNull
    public final TextView textFirst;
    @NonNull
    public final TextView textSecond;
    @NonNull
    public final TextView textThird;
    /**
     * The Guideline only positions other views, yet bind still requires it. Removing it from the
     * layout makes bind throw even though it draws nothing.
     */
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final FrameLayout panelStart;
    @NonNull
    public final FrameLayout panelEnd;
    @NonNull
    public final LinearLayoutCompat buttonsLayout;
    @NonNull
    public final ImageButton buttonFirst;
    @NonNull
    public final ImageButton buttonSecond;
    @NonNull
    public final ImageButton buttonThird;
    @NonNull
    public final ImageButton buttonFourth;
    @NonNull
    public final TextView textFourth;
    @NonNull
    public final TextView textFifth;
    @NonNull
    public final TextView textSixth;
    @NonNull
    public final TextView textSeventh;

    /**
     * Kept private and exposed only through getRoot, which narrows the return type to FrameLayout.
     */
    private final FrameLayout root;

    /**
     * Parameter order must match the argument list in bind. Many parameters share a type, so
     * swapping two TextViews or two ImageButtons would compile and silently wire the wrong view to
     * a field.
     */
    private PanelControlsBinding(@NonNull FrameLayout root,
                                 @NonNull TextView textFirst,
                                 @NonNull TextView textSecond,
                                 @NonNull TextView textThird,
                                 @NonNull Guideline guideline,
                                 @NonNull FrameLayout panelStart,
                                 @NonNull FrameLayout panelEnd,
                                 @NonNull LinearLayoutCompat buttonsLayout,
                                 @NonNull ImageButton buttonFirst,
                                 @NonNull ImageButton buttonSecond,
                                 @NonNull ImageButton buttonThird,
                                 @NonNull ImageButton buttonFourth,
                                 @NonNull TextView textFourth,
                                 @NonNull TextView textFifth,
                                 @NonNull TextView textSixth,
                                 @NonNull TextView textSeventh) {
        this.root = root;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.textThird = textThird;
        this.guideline = guideline;
        this.panelStart = panelStart;
        this.panelEnd = panelEnd;
        this.buttonsLayout = buttonsLayout;
        this.buttonFirst = buttonFirst;
        this.buttonSecond = buttonSecond;
        this.buttonThird = buttonThird;
        this.buttonFourth = buttonFourth;
        this.textFourth = textFourth;
        this.textFifth = textFifth;
        this.textSixth = textSixth;
        this.textSeventh = textSeventh;
    }

    /**
     * Children are searched among the descendants of view, not view itself. Passing an inner view
     * instead of the layout root finds only IDs inside that subtree, and any other required child
     * makes bind throw.
     */
    @NonNull
    public static PanelControlsBinding bind(@NonNull View view) {
        // The single id variable is reused for every lookup. Each failure branch can then turn
        // exactly the ID that was missing back into its resource name for the message.
        int id = R.id.text_first;
        TextView textFirst = ViewBindings.findChildViewById(view, id);
        if (textFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.text_second;
        TextView textSecond = ViewBindings.findChildViewById(view, id);
        if (textSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.text_third;
        TextView textThird = ViewBindings.findChildViewById(view, id);
        if (textThird == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The guideline's ID has a suffix unlike its neighbours, and the lookup uses it exactly as
        // declared.
        id = R.id.guideline_4;
        Guideline guideline = ViewBindings.findChildViewById(view, id);
        if (guideline == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.panel_start;
        FrameLayout panelStart = ViewBindings.findChildViewById(view, id);
        if (panelStart == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.panel_end;
        FrameLayout panelEnd = ViewBindings.findChildViewById(view, id);
        if (panelEnd == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The button row is required as its own reference, separate from the four buttons looked
        // up after it.
        id = R.id.buttons_layout;
        LinearLayoutCompat buttonsLayout = ViewBindings.findChildViewById(view, id);
        if (buttonsLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.button_first;
        ImageButton buttonFirst = ViewBindings.findChildViewById(view, id);
        if (buttonFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.button_second;
        ImageButton buttonSecond = ViewBindings.findChildViewById(view, id);
        if (buttonSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.button_third;
        ImageButton buttonThird = ViewBindings.findChildViewById(view, id);
        if (buttonThird == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.button_fourth;
        ImageButton buttonFourth = ViewBindings.findChildViewById(view, id);
        if (buttonFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.text_fourth;
        TextView textFourth = ViewBindings.findChildViewById(view, id);
        if (textFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.text_fifth;
        TextView textFifth = ViewBindings.findChildViewById(view, id);
        if (textFifth == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        id = R.id.text_sixth;
        TextView textSixth = ViewBindings.findChildViewById(view, id);
        if (textSixth == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // This is the last lookup. Getting past this check means all fifteen children were found.
        id = R.id.text_seventh;
        TextView textSeventh = ViewBindings.findChildViewById(view, id);
        if (textSeventh == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        // The cast requires a FrameLayout root and throws ClassCastException otherwise. Because it
        // runs after the lookups, a missing child is reported before a wrong root type.
        return new PanelControlsBinding((FrameLayout) view, textFirst, textSecond, textThird, guideline,
                panelStart, panelEnd, buttonsLayout, buttonFirst, buttonSecond, buttonThird, buttonFourth,
                textFourth, textFifth, textSixth, textSeventh);
    }

    /**
     * Returns the same view that was passed to bind.
     */
    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
