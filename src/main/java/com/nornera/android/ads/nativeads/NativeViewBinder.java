/*
 * Holds the views of a native ad layout: a container plus title, highlight, description,
 * call-to-action, expiration text, image and icon. Builder gathers them either through its setters
 * or, when a mapper is set, by looking each one up inside the container by the mapper's ids. build
 * runs the mapping step first and validates the result. It returns a binder only when validation
 * passes and throws IllegalArgumentException otherwise. The binder's fields are private and have
 * getters only.
 */
package com.nornera.android.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.private_.ViewValidator;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;

@ApiAccess
public class NativeViewBinder {

    private View mContainer;
    private TextView mTitle;
    private TextView mHighlight;
    private TextView mDescription;
    private TextView mCallToAction;
    private TextView mExpirationText;
    private ImageView mImage;
    private ImageView mIcon;



    /**
     * Runs no checks itself; validation happens in Builder.build. The builder's references are
     * copied as they are now, so later builder changes don't reach this binder.
     */
    public NativeViewBinder(Builder builder) {
        mContainer      = builder.container;
        mTitle          = builder.title;
        mHighlight      = builder.highlight;
        mDescription    = builder.description;
        mCallToAction   = builder.callToAction;
        mExpirationText = builder.expirationText;
        mImage          = builder.image;
        mIcon           = builder.icon;
    }

    public TextView getCallToAction() {
        return mCallToAction;
    }

    public View getContainer() {
        return mContainer;
    }

    public TextView getDescription() {
        return mDescription;
    }

    public TextView getExpirationText() {
        return mExpirationText;
    }

    public TextView getHighlightText() {
        return mHighlight;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public ImageView getImage() {
        return mImage;
    }

    public TextView getTitle() {
        return mTitle;
    }

    @ApiAccess
    public static class Builder {

        private View container;
        private TextView title;
        private TextView highlight;
        private TextView description;
        private TextView callToAction;
        private TextView expirationText;
        private ImageView image;
        private ImageView icon;
        /**
         * When set, the lookups in build overwrite all seven subview fields, replacing anything
         * given through the setters, even with null where an id finds nothing.
         */
        private NativeAdViewMapper viewMapper;


        public Builder() {
        }

        /**
         * Without a container nothing is looked up and the setter values stay. A failed lookup
         * gives null. An id that finds a view of another type makes the cast throw
         * ClassCastException.
         */
        private void extractViewsFromMapper(){
            if(container != null){
                title          = (TextView) container.findViewById(viewMapper.getTitleId());
                description    = (TextView) container.findViewById(viewMapper.getDescriptionId());
                highlight      = (TextView) container.findViewById(viewMapper.getHighlightId());
                callToAction   = (TextView) container.findViewById(viewMapper.getCallToActionId());
                expirationText = (TextView) container.findViewById(viewMapper.getExpirationTextId());
                image          = (ImageView) container.findViewById(viewMapper.getImageId());
                icon           = (ImageView) container.findViewById(viewMapper.getIconId());
            }
        }

        public NativeViewBinder build() {
            // Mapping runs before validation, so the looked-up views are the ones checked.
            if(viewMapper != null) {
                extractViewsFromMapper();
            }

            if (isValid()) {
                return new NativeViewBinder(this);
            } else {
                throw new IllegalArgumentException("The container view can't be null and it " +
                        "is necessary to set at least the title label and either the icon or " +
                        "content image. Also, every subview must be a descendent of the container " +
                        "view.");
            }
        }

        /**
         * Public, so callers can test a builder without building it. It returns false on the first
         * failed rule and logs why for the container and title cases.
         */
        public boolean isValid(){

            if(container == null){
                DevLogger.e("The container View cannot be null");
                return false;
            }

            if(title == null){
                DevLogger.e("The title TextView cannot be null");
                return false;
            }

            // Only logged; a missing icon and image does not invalidate the binder
            if(image == null && icon == null){
                DevLogger.e("It is necessary to set either the icon or content image");
            }

            boolean result = true;

            // The && short-circuits, so once one view fails, the later checks are skipped. The
            // title is checked with the flag false and every other view with true.
            result = result && ViewValidator.isValidSubview(container, title , false);
            result = result && ViewValidator.isValidSubview(container, highlight , true);
            result = result && ViewValidator.isValidSubview(container, description , true);
            result = result && ViewValidator.isValidSubview(container, callToAction , true);
            result = result && ViewValidator.isValidSubview(container, expirationText , true);
            result = result && ViewValidator.isValidSubview(container, image , true);
            result = result && ViewValidator.isValidSubview(container, icon , true);

            return result;
        }

        public Builder setCallToAction(TextView callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setContainer(View container) {
            this.container = container;
            return this;
        }

        public Builder setDescription(TextView description) {
            this.description = description;
            return this;
        }

        public Builder setExpirationText(TextView expirationText) {
            this.expirationText = expirationText;
            return this;
        }

        public Builder setHighlight(TextView highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder setIcon(ImageView icon) {
            this.icon = icon;
            return this;
        }

        public Builder setImage(ImageView image) {
            this.image = image;
            return this;
        }

        /**
         * The mapper is only applied in build, so calling setMapper before or after the view
         * setters gives the same result.
         */
        public Builder setMapper(NativeAdViewMapper mapper){
            this.viewMapper = mapper;
            return this;
        }

        public Builder setTitle(TextView title) {
            this.title = title;
            return this;
        }

    }


}
