/*
 * Binds a list of Action models to button rows in a RecyclerView, styles each button from its
 * optional Style, and reports taps to the server. onBindViewHolder skips DATA actions. It then
 * sets the button's aspect ratio, corner radius, background image and colour, and hands off to
 * textStyle and iconStyle. Those two methods share three adapter fields, layoutParamLinearText,
 * layoutParamBackground and margin, which are reset on every bind. textStyle must run first,
 * because iconStyle adjusts the text params it leaves behind. A click listener on each bound
 * button launches the action and then sends a Click request.
 */
package com.syrano.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.core.network.webservice.Click;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.core.utils.dependencies.LoadPicture;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.ws.callbacks.IClick;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.Button;
import com.syrano.ws.models.Style;
import com.syrano.ws.tools.Log;
import com.ritesh.ratiolayout.RatioFrameLayout;
import com.ritesh.ratiolayout.models.enums.FixedAttribute;

import java.util.List;

/**
 * Adapter d'actions
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {

    //***************************************************************************
    //
    //      Members of Class
    //
    //***************************************************************************

    /** Global TAG **/
    private final String TAG = "ActionAdapter";

    /** Activity context **/
    private Activity activity;

    /** A context **/
    private Context context;

    /** Session Id **/
    private String sessionId;

    /** List of actions **/
    private List<Action> actionList;

    /** Param for text layout **/
    private FrameLayout.LayoutParams layoutParamLinearText;

    /** Param for background style **/
    private FrameLayout.LayoutParams layoutParamBackground = null;

    /** Param for margin top style **/
    private boolean margin = false;

    //***************************************************************************
    //
    //      Constructors
    //
    //***************************************************************************

    /**
     * Constructor
     * @param activity Activity
     * @param context Context
     * @param sessionId Session id
     * @param actionList Actions list
     */
    public ActionAdapter(Activity activity, Context context, String sessionId, List<Action> actionList) {
        // The activity is used to load pictures, launch the action and build the Click request;
        // the context is used for resources and colours.
        this.activity = activity;
        this.context = context;
        this.sessionId = sessionId;
        // The list is kept by reference and read again at bind time and at click time, so changes
        // to it show up on the next bind or tap.
        this.actionList = actionList;
    }

    //***************************************************************************
    //
    //      Methods of Class
    //
    //***************************************************************************

    @NonNull
    @Override
    public ActionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_button, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Styles one row in a fixed order: button shape and background, then text, then icon, then the
     * text background sized from the measured text, then the icon again with that height, then the
     * click listener.
     */
    @Override
    public void onBindViewHolder(@NonNull ActionAdapter.ViewHolder holder, int position) {
        // DATA actions return before any styling or click listener, so their row keeps the bare
        // inflated layout even though getItemCount still counts them.
        if(actionList.get(position).getType().equals(ActionType.DATA.toString())){
            return;
        }

        // A non-recyclable holder is not put back in the pool, so params and backgrounds set here
        // are not carried over to another position.
        holder.setIsRecyclable(false);

        //  Button styling
        Style style = actionList.get(position).getStyle();
        if (style != null) {
            //  Height styling
            if (style.getButton().getHeight() != null) {
                // A height such as "16x9" becomes a 16:9 ratio with the width fixed. Both parts
                // must parse with Float.valueOf.
                if (style.getButton().getHeight().contains("x")) {
                    String height[] = style.getButton().getHeight().split("x");
                    // "5x" splits to a single element because trailing empty strings are dropped,
                    // so it falls back to 7:1.
                    if (height.length > 1)
                        holder.buttonActionArea.setRatio(FixedAttribute.WIDTH, Float.valueOf(height[0]), Float.valueOf(height[1]));
                    else
                        holder.buttonActionArea.setRatio(FixedAttribute.WIDTH, 7, 1);
                } else {
                    // A bare number is the height part against a width of 7, so "2" gives 7:2.
                    holder.buttonActionArea.setRatio(FixedAttribute.WIDTH, 7, Float.valueOf(style.getButton().getHeight()));
                }

                //  Style button border
                GradientDrawable s = new GradientDrawable();
                // The shape only carries the corner radius, with no colour, and is set only when a
                // height is given.
                s.setCornerRadius(style.getButton().getRadius());
                holder.buttonActionArea.setBackground(s);
            }

            //  Background styling
            if (actionList.get(holder.getAdapterPosition()).getBackgroundImage() != null) {
                // An image size of "contain" keeps the image at its own width at full height,
                // placed by imagePosition. Any other value, or none, stretches it over the whole
                // button with FIT_XY.
                String contentSize = style.getButton().getImageSize();
                if (contentSize != null) {
                    if (contentSize.equals("contain")) {
                        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (style.getButton().getImagePosition() != null) {
                            // An imagePosition other than left, center or right leaves the params'
                            // default gravity.
                            switch (style.getButton().getImagePosition()) {
                                case "left":
                                    backgroundParams.gravity = Gravity.START;
                                    break;
                                case "center":
                                    backgroundParams.gravity = Gravity.CENTER;
                                    break;
                                case "right":
                                    backgroundParams.gravity = Gravity.END;
                                    break;
                            }
                        } else {
                            backgroundParams.gravity = Gravity.CENTER;
                        }

                        holder.backgroundImgAction.setLayoutParams(backgroundParams);

                        // The contain case uses the three-argument load without the style, unlike
                        // the stretched cases below.
                        LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(), holder.backgroundImgAction);
                    } else {
                        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        holder.backgroundImgAction.setLayoutParams(backgroundParams);
                        holder.backgroundImgAction.setScaleType(ImageView.ScaleType.FIT_XY);
                        LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(), holder.backgroundImgAction, style);
                    }
                } else {
                    FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    holder.backgroundImgAction.setLayoutParams(backgroundParams);
                    holder.backgroundImgAction.setScaleType(ImageView.ScaleType.FIT_XY);
                    LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(), holder.backgroundImgAction, style);
                }
            }

            final Button b = style.getButton();
            String backgroundColor = b.getBackgroundColor();

            //  Display button background
            if (!b.isDisplay()) {
                // When display is off, the button gets a transparent colour and backgroundColor is
                // ignored.
                holder.backgroundButtonAction.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            } else {
                if (backgroundColor != null) {
                    GradientDrawable s = new GradientDrawable();
                    // This colour layer uses three times the configured radius, so a radius of 4
                    // gives 12, while the outer shape above uses 4.
                    s.setCornerRadius(b.getRadius() * 3);

                    if (backgroundColor.startsWith("rgba")) {
                        // For rgba strings, the transparency comes from the colour itself, so the
                        // view alpha is reset to 1 and opacity is not applied.
                        holder.backgroundButtonAction.setAlpha(1);
                        s.setColor(OnprintFunct.RGBA_TO_INT(backgroundColor));
                    } else {
                        try {
                            // Color.parseColor throws IllegalArgumentException for formats it does
                            // not know. The drawable is then set without a colour, and the opacity
                            // is still applied.
                            s.setColor(Color.parseColor(backgroundColor));
                        } catch (Exception e) {
                            Log.e(TAG, "Color exception: '" + backgroundColor + "' :: " + e.getMessage());
                        }
                        holder.backgroundButtonAction.setAlpha(b.getOpacity());
                    }
                    holder.backgroundButtonAction.setBackground(s);
                }
            }
        } else {
            // Without a style, any background image is stretched to fill the button.
            if (actionList.get(position).getBackgroundImage() != null) {
                FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.backgroundImgAction.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.backgroundImgAction.setLayoutParams(backgroundParams);
                LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(), holder.backgroundImgAction);
            }
        }

        // Text styling
        margin = false;
        // Both shared params start over at full width and wrap-content height on each bind.
        // textStyle may replace layoutParamLinearText.
        layoutParamLinearText = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamBackground = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Text must be styled before the icon, because iconStyle reads the text gravity and
        // changes the text margins.
        textStyle(style, holder);

        // Icon styling
        iconStyle(style, holder);

        // A fresh object replaces the one the first iconStyle call saw. That one had WRAP_CONTENT
        // as its height, so the first call computed a text margin of 0.
        layoutParamBackground = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text background takes the text's final gravity so it sits behind the text.
        layoutParamBackground.gravity = layoutParamLinearText.gravity;
        // With hypothetical values of a 40 px measured height, a factor resource of 2 and an
        // additional resource of 10, the height is 40 * 2 + 10 = 90.
        layoutParamBackground.height = getTextViewHeight(holder.actionText) * context.getResources().getInteger(R.integer.backgroundActionTextHeight) + context.getResources().getInteger(R.integer.backgroundActionTextHeightAdditional);

        // The text background colour is set only when a style and a colour are present. rgba
        // strings go through RGBA_TO_INT, and other strings go through Color.parseColor.
        if (style != null && style.getText().getBackgroundColor() != null) {
            if (style.getText().getBackgroundColor().startsWith("rgba")) {
                holder.backgroundActionText.setBackgroundColor(OnprintFunct.RGBA_TO_INT(style.getText().getBackgroundColor()));
            } else {
                // If the colour cannot be parsed, the failure is only logged and the text keeps
                // its background.
                try {
                    holder.backgroundActionText.setBackgroundColor(Color.parseColor(style.getText().getBackgroundColor()));
                } catch (Exception e) {
                    Log.e(TAG, "Color exception: '" + style.getText().getBackgroundColor() + "' :: " + e.getMessage());
                }
            }
        }

        // The second iconStyle call, next, now sees the real background height and recomputes the
        // icon margins against it.
        holder.backgroundActionText.setLayoutParams(layoutParamBackground);

        // Icon styling
        iconStyle(style, holder);

        // margin is cleared before textStyle, which sets it only for text placed at the top.
        if (margin && style != null) {
            // Top-placed text larger than 30 gets the additional height added once more. With the
            // earlier example, 90 grows to 100.
            if (style.getText().getFontSize() > 30) {
                layoutParamBackground.height += context.getResources().getInteger(R.integer.backgroundActionTextHeightAdditional);
            }
        }
        // The height may have grown since the params were first set on the text background, so
        // they are applied again.
        holder.backgroundActionText.setLayoutParams(layoutParamBackground);

        // The listener is set on every bound non-DATA row, with or without a style.
        onClick(holder);
    }

    /**
     * Recupère la hauteur du textView
     * @param textView TextView
     * @return Size
     */
    private int getTextViewHeight(TextView textView) {
        // The text is measured as if it could use the whole display width (AT_MOST) and any height
        // (UNSPECIFIED). The result is the height in pixels of the lines it wraps to at that
        // width.
        WindowManager wm = (WindowManager) textView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int deviceWidth = displaySize.x;

        // Measuring here sets the view's measured size early, before the parent lays it out, so
        // the height can be read during binding.
        textView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Icon styling
     * @param style Object Style
     * @param holder ViewHolder
     */
    private void iconStyle(Style style, ViewHolder holder) {
        // Places and sizes the icon from the style and shifts the text margins so the text clears
        // the icon. The icon image is loaded whether or not a style exists.
        FrameLayout.LayoutParams iconParams = null;
        int backgroundHeight = 0;
        int textMargin = 0;
        int iconSize = 0;

        if (style != null) {
            //  If icon hasn't to be displayed
            if (!style.getIcon().isDisplay()) {
                // INVISIBLE keeps the icon's space in the layout; the image is still loaded below.
                holder.icon.setVisibility(View.INVISIBLE);
            //  Else
            } else {
                // The icon is square, with its side equal to the style size times the iconRatio
                // resource.
                iconParams = new FrameLayout.LayoutParams(style.getIcon().getSize() * context.getResources().getInteger(R.integer.iconRatio), style.getIcon().getSize() * context.getResources().getInteger(R.integer.iconRatio));

                // Both calls from onBindViewHolder find this field non-null, so textMargin is set
                // on each call.
                if (layoutParamBackground != null) {
                    backgroundHeight = layoutParamBackground.height;
                    iconSize = style.getIcon().getSize() * context.getResources().getInteger(R.integer.iconRatio);
                    // textMargin centres the icon vertically within the text background. With a
                    // height of 121 and an icon of 60, integer division gives 61 / 2 = 30. A
                    // WRAP_CONTENT height of -2 is clamped to 0.
                    textMargin = Math.max(0, Math.round((backgroundHeight - iconSize) / 2));
                }

                //  Vertical position styling
                switch (style.getIcon().getvPosition()) {
                    case "top":
                        iconParams.gravity = Gravity.TOP;
                        // The top margin uses textMargin only when the text is top and centre
                        // aligned; otherwise it uses a fixed 25.
                        iconParams.setMargins(0, layoutParamLinearText.gravity != Gravity.TOP + Gravity.CENTER_HORIZONTAL ? 25 : textMargin, 0, 0);
                        break;
                    case "middle":
                        iconParams.gravity = Gravity.CENTER;
                        break;
                    case "bottom":
                        iconParams.gravity = Gravity.BOTTOM;
                        iconParams.setMargins(0, 0, 0, layoutParamLinearText.gravity != Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL ? 25 : textMargin);
                        break;
                    default:
                        break;
                }

                //  Horizontal position styling
                switch (style.getIcon().gethPosition()) {
                    case "left":
                        // The equality checks only match the exact values set in the vertical
                        // switch, so the combined gravity keeps the icon's vertical placement.
                        if (iconParams.gravity == Gravity.TOP) {
                            iconParams.gravity = Gravity.TOP + Gravity.START;
                        } else if (iconParams.gravity == Gravity.BOTTOM) {
                            iconParams.gravity = Gravity.BOTTOM + Gravity.START;
                        } else if (iconParams.gravity == Gravity.CENTER) {
                            iconParams.gravity = Gravity.CENTER_VERTICAL + Gravity.START;
                        } else {
                            iconParams.gravity = Gravity.START;
                        }
                        iconParams.setMarginStart(context.getResources().getInteger(R.integer.icon_margin));

                        // When the text is also left and on the same vertical row, it is pushed
                        // past the icon by iconSize + 20. Text on another row only gets a 25 start
                        // margin.
                        if (style.getText().gethPosition().equals("left") && style.getIcon().getvPosition().equals(style.getText().getvPosition())) {
                            layoutParamLinearText.leftMargin = iconSize + 20;
                            layoutParamLinearText.rightMargin = iconSize - context.getResources().getInteger(R.integer.actionTextMarginLeft);
                        } else if (style.getText().gethPosition().equals("left") && !style.getIcon().getvPosition().equals(style.getText().getvPosition())) {
                            layoutParamLinearText.setMarginStart(25);
                        } else {
                            // Any other text position keeps iconSize on the left and reduces the
                            // right margin by the actionTextMarginLeft resource.
                            layoutParamLinearText.leftMargin = iconSize;
                            layoutParamLinearText.rightMargin = iconSize - context.getResources().getInteger(R.integer.actionTextMarginLeft);
                        }
                        break;
                    case "right":
                        if (iconParams.gravity == Gravity.TOP) {
                            iconParams.gravity = Gravity.TOP + Gravity.END;
                        } else if (iconParams.gravity == Gravity.BOTTOM) {
                            iconParams.gravity = Gravity.BOTTOM + Gravity.END;
                        } else if (iconParams.gravity == Gravity.CENTER) {
                            iconParams.gravity = Gravity.CENTER_VERTICAL + Gravity.END;
                        } else {
                            iconParams.gravity = Gravity.END;
                        }
                        iconParams.setMarginEnd(context.getResources().getInteger(R.integer.icon_margin));

                        // This mirrors the left case: text on the same row and side is pushed
                        // iconSize + 20 from the right.
                        if (style.getText().gethPosition().equals("right") && style.getIcon().getvPosition().equals(style.getText().getvPosition())) {
                            layoutParamLinearText.leftMargin = iconSize - context.getResources().getInteger(R.integer.actionTextMarginRight);
                            layoutParamLinearText.rightMargin = iconSize + 20;
                        } else if (style.getText().gethPosition().equals("right") && !style.getIcon().getvPosition().equals(style.getText().getvPosition())) {
                            layoutParamLinearText.setMarginEnd(25);
                        } else {
                            layoutParamLinearText.leftMargin = iconSize - context.getResources().getInteger(R.integer.actionTextMarginRight);
                            layoutParamLinearText.rightMargin = iconSize;
                        }
                        break;
                    case "center":
                        if (iconParams.gravity == Gravity.TOP) {
                            iconParams.gravity = Gravity.TOP + Gravity.CENTER_HORIZONTAL;
                            // A centred icon at the top or bottom replaces the margin from the
                            // vertical switch with a fixed 25, so textMargin is not used here.
                            iconParams.setMargins(0, 25, 0, 0);
                        } else if (iconParams.gravity == Gravity.BOTTOM) {
                            iconParams.gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL;
                            iconParams.setMargins(0, 0, 0, 25);
                        } else {
                            iconParams.gravity = Gravity.CENTER;
                        }
                        break;
                    default:
                        break;
                }

                // The text params are applied again because this method may have changed their
                // margins after textStyle set them.
                holder.icon.setLayoutParams(iconParams);
                holder.actionTextArea.setLayoutParams(layoutParamLinearText);
            }
        }

        // The icon is loaded from the current adapter position even when the style is missing or
        // hides the icon.
        if (actionList.get(holder.getAdapterPosition()).getIcon() != null) {
            LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getIcon(), holder.icon);
        }
    }

    /**
     * Text styling
     * @param style Object style
     * @param holder ViewHolder object
     */
    private void textStyle(Style style, ViewHolder holder) {
        // The name is set first so that getTextViewHeight later measures the real content.
        holder.actionText.setText(actionList.get(holder.getAdapterPosition()).getName());

        if (style != null) {
            if (style.getText().getColor() != null) {
                // rgba strings go through RGBA_TO_INT. Other formats go through Color.parseColor,
                // and a failed parse is logged while the previous text colour stays.
                if (style.getText().getColor().startsWith("rgba"))
                    holder.actionText.setTextColor(OnprintFunct.RGBA_TO_INT(style.getText().getColor()));
                else {
                    try {
                        holder.actionText.setTextColor(Color.parseColor(style.getText().getColor()));
                    } catch (Exception e) {
                        Log.e(TAG, "Color exception: '" + style.getText().getColor() + "' :: " + e.getMessage());
                    }
                }
            }

            String fontWeight = style.getText().getFontWeight();
            String fontStyle = style.getText().getFontStyle();

            // Only the exact strings "bold" and "italic" count; any other weight or style value
            // gives a normal face.
            boolean isBold = fontWeight.equals("bold");
            boolean isItalic = fontStyle.equals("italic");

            int typeFaceStyle = Typeface.NORMAL;

            // Bold and italic together map to BOLD_ITALIC, and each alone maps to its own style.
            if (isBold && isItalic) {
                typeFaceStyle = Typeface.BOLD_ITALIC;
            } else if (isBold) {
                typeFaceStyle = Typeface.BOLD;
            } else if (isItalic) {
                typeFaceStyle = Typeface.ITALIC;
            }

            // The style is applied to the default typeface, so any font family in the layout is
            // replaced.
            holder.actionText.setTypeface(Typeface.create(Typeface.DEFAULT, typeFaceStyle));

            //  If text has not to be displayed
            if (!style.getText().isDisplay()) {
                // Hidden text keeps the full-width params from onBindViewHolder and gets no
                // position, size or padding.
                holder.actionText.setVisibility(View.INVISIBLE);
            //  Text has to be displayed
            } else {
                // This replaces the params object created in onBindViewHolder. Later margin
                // changes in iconStyle and the gravity copied to the text background apply to
                // this new object.
                layoutParamLinearText = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                //  Vertical position styling
                switch (style.getText().getvPosition()) {
                    case "top":
                        layoutParamLinearText.gravity = Gravity.TOP;
                        layoutParamLinearText.setMargins(0, context.getResources().getInteger(R.integer.txt_margin_top_bottom), 0, 0);
                        // Only top placement sets margin, which lets onBindViewHolder add extra
                        // text-background height for large fonts.
                        margin = true;
                        break;
                    case "middle":
                        layoutParamLinearText.gravity = Gravity.CENTER;
                        break;
                    case "bottom":
                        layoutParamLinearText.gravity = Gravity.BOTTOM;
                        layoutParamLinearText.setMargins(0, 0, 0, context.getResources().getInteger(R.integer.txt_margin_top_bottom));
                        margin = false;
                        break;
                    // An unknown vertical position leaves gravity unset, and the horizontal switch
                    // then assigns a plain START, END or CENTER.
                    default:
                        break;
                }

                //  Horizontal position styling
                switch (style.getText().gethPosition()) {
                    case "left":
                        // The vertical gravity is combined with START; CENTER is narrowed to
                        // CENTER_VERTICAL so it does not also centre horizontally.
                        if (layoutParamLinearText.gravity == Gravity.TOP) {
                            layoutParamLinearText.gravity = Gravity.TOP + Gravity.START;
                        } else if (layoutParamLinearText.gravity == Gravity.BOTTOM) {
                            layoutParamLinearText.gravity = Gravity.BOTTOM + Gravity.START;
                        } else if (layoutParamLinearText.gravity == Gravity.CENTER) {
                            layoutParamLinearText.gravity = Gravity.CENTER_VERTICAL + Gravity.START;
                        } else {
                            layoutParamLinearText.gravity = Gravity.START;
                        }
                        break;
                    case "right":
                        if (layoutParamLinearText.gravity == Gravity.TOP) {
                            layoutParamLinearText.gravity = Gravity.TOP + Gravity.END;
                        } else if (layoutParamLinearText.gravity == Gravity.BOTTOM) {
                            layoutParamLinearText.gravity = Gravity.BOTTOM + Gravity.END;
                        } else if (layoutParamLinearText.gravity == Gravity.CENTER) {
                            layoutParamLinearText.gravity = Gravity.CENTER_VERTICAL + Gravity.END;
                        } else {
                            layoutParamLinearText.gravity = Gravity.END;
                        }
                        break;
                    case "center":
                        if (layoutParamLinearText.gravity == Gravity.TOP) {
                            layoutParamLinearText.gravity = Gravity.TOP + Gravity.CENTER_HORIZONTAL;
                        } else if (layoutParamLinearText.gravity == Gravity.BOTTOM) {
                            layoutParamLinearText.gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL;
                        } else {
                            // Centred text that is middle-aligned or has no vertical position
                            // becomes fully CENTER.
                            layoutParamLinearText.gravity = Gravity.CENTER;
                        }
                        break;
                    default:
                        break;
                }

                holder.actionTextArea.setLayoutParams(layoutParamLinearText);
                // TextView.setTextSize(float) treats the value as scaled pixels.
                holder.actionText.setTextSize(style.getText().getFontSize());
                // 13 px of padding on each side keeps the text off the button's edges.
                holder.actionText.setPadding(13, 0, 13, 0);
            }

            holder.actionTextArea.setLayoutParams(layoutParamLinearText);
        }

        // Text too long for its area is cut with an ellipsis at the end.
        holder.actionText.setEllipsize(TextUtils.TruncateAt.END);
        // The resource value is extra spacing added between lines, with the spacing multiplier
        // kept at 1.
        holder.actionText.setLineSpacing(context.getResources().getInteger(R.integer.actionTextspacing), 1);
    }

    /**
     * Set onclick to launch action and to create a click
     * @param holder ViewHolder object
     */
    private void onClick(ViewHolder holder) {
        // The listener reads the position at tap time through getAdapterPosition, so it follows
        // the holder's current position rather than the one it was bound at.
        holder.buttonActionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is launched before the click is reported, so the report does not
                // delay the action.
                OnprintFunct.launchAction(activity, actionList.get(holder.getAdapterPosition()));
                sendClick(activity, sessionId, actionList.get(holder.getAdapterPosition()).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // DATA actions are counted here, so each one still takes a row.
        return actionList.size();
    }

    /**
     * Send a click server side
     * @param activity Activity
     * @param sessionId Session id
     * @param actionId Actions id
     */
    private void sendClick(Activity activity, String sessionId, String actionId) {
        // The outcome is only logged; the UI is not updated and the click is not retried.
        new Click(activity, sessionId, actionId, new IClick() {
            @Override
            public void succes() {
                Log.i(TAG, "SendClick [ OK ]");
            }

            @Override
            public void failed(String message) {
                Log.e(TAG, "SendClick [ ERROR ] \n" + message);
            }
        });
    }

    //***************************************************************************
    //
    //      Internal class
    //
    //***************************************************************************

    /**
     * Holder for an action button
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /** Layout which contains the button **/
        private RatioFrameLayout buttonActionArea;

        /** Icon of the action **/
        private AppCompatImageView icon;

        /** Background of the action **/
        private AppCompatImageView backgroundImgAction;

        /** Background of the button **/
        private View backgroundButtonAction;

        /** Text displayed on the button **/
        private CustomTextview actionText;

        /** Text area on the button **/
        private LinearLayout actionTextArea;

        /** Background of the text **/
        private View backgroundActionText;

        /**
         * Constructor
         * @param itemView View
         */
        ViewHolder(View itemView) {
            // The views are looked up once per holder, so each bind reuses these references
            // instead of searching the layout again.
            super(itemView);
            buttonActionArea = itemView.findViewById(R.id.button_action_area);
            icon = itemView.findViewById(R.id.icon_action);
            backgroundImgAction = itemView.findViewById(R.id.background_image_action);
            backgroundButtonAction = itemView.findViewById(R.id.background_button_action);
            actionText = itemView.findViewById(R.id.text_action);
            actionTextArea = itemView.findViewById(R.id.text_action_area);
            backgroundActionText = itemView.findViewById(R.id.background_action_text);
        }
    }
}
