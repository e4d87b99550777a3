/*
 * Builds a horizontal step indicator from a list of StepItem values. The constructor inflates a
 * root layout and adds one item view per step, giving each an equal layout weight and hiding the
 * outer connector lines at both ends. updateStepColors then styles each step and its connectors as
 * selected or unselected. The inflated layout lives in the public root field rather than under
 * this View.
 */
package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

import java.util.ArrayList;
import java.util.List;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

public class ProgressStepsView extends View {

    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Inflated with a null parent, so its own root layout parameters are not applied until a
     * caller attaches it.
     */
    public View root;
    private List<StepItem> steps;
    /**
     * Parallel to steps: index i holds the view for steps.get(i).
     */
    private List<View> stepViews;
    private boolean showSubtitle;

    public ProgressStepsView(Activity activity, List<StepItem> steps, boolean showSubtitle) {
        super(activity);

        this.activity = activity;
        this.stepViews = new ArrayList<>();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.steps = steps;
        this.showSubtitle = showSubtitle;

        inflateRoot();
        buildSteps();
    }

    private void inflateRoot() {
        root = inflater.inflate(LayoutIds.progressSteps, null);
    }

    private void buildSteps() {
        // Integer division gives every step the same weight, and only the ratio matters, so widths
        // come out equal. For example, 3 steps give 33 each. An empty list throws
        // ArithmeticException.
        int width = 100 / steps.size();

        LinearLayout stepsArea = root.findViewById(ViewIds.stepsContainer);
        stepsArea.removeAllViews();

        for (int i = 0; i < steps.size(); i++) {
            LinearLayout main = (LinearLayout) inflater.inflate(LayoutIds.progressStepItem, null);
            // A width of 0 with a weight makes the LinearLayout split its width among the steps by
            // weight.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, width);
            main.setLayoutParams(lp);

            TextView stepName = main.findViewById(ViewIds.stepName);
            stepName.setTypeface(FontLoader.getRegularFont(activity));
            stepName.setText(this.steps.get(i).label);

            TextView stepDate = main.findViewById(ViewIds.stepDate);
            stepDate.setText(this.steps.get(i).date);
            stepDate.setTypeface(FontLoader.getRegularFont(activity));
            stepDate.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);

            View line_top = main.findViewById(ViewIds.lineTop);
            View line_bottom = main.findViewById(ViewIds.lineBottom);

            // The first step has no line above and the last has none below; a single step hides
            // both.
            if (i == 0) {
                line_top.setVisibility(View.GONE);
            }

            if (i == this.steps.size() - 1) {
                line_bottom.setVisibility(View.GONE);
            }
            stepsArea.addView(main);
            stepViews.add(main);
        }

        updateStepColors();
    }

    public void updateStepColors() {
        // Does nothing unless stepViews and steps have the same size. Each step's selected flag
        // colours its own top line and the previous step's bottom line, so the connector between
        // two steps follows the later one. For example, with flags [true, true, false], the
        // connector between steps 0 and 1 is selected and the one between steps 1 and 2 is not.
        // Labels are re-read from steps, but date text is not.
        for (int i = 0; i < stepViews.size() && stepViews.size() == steps.size(); i++) {
            View step = stepViews.get(i);
            TextView stepName = step.findViewById(ViewIds.stepName);
            stepName.setTypeface(FontLoader.getRegularFont(activity));
            stepName.setText(this.steps.get(i).label);

            TextView stepDate = step.findViewById(ViewIds.stepDate);
            stepDate.setTypeface(FontLoader.getRegularFont(activity));
            stepDate.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);

            View line_top = step.findViewById(ViewIds.lineTop);

            LinearLayout iconBackground = step.findViewById(ViewIds.iconBackground);

            View line_bottom = null;
            if (i - 1 >= 0) {
                line_bottom = stepViews.get(i - 1).findViewById(ViewIds.lineBottom);
            }

            if (this.steps.get(i).selected) {  // toggle colors
                iconBackground.setBackground(Utility.getDrawableCompat(activity, DrawableIds.stepSelectedBackground));
                line_top.setBackgroundColor(Utility.getColorCompat(activity, ColorIds.stepSelected));
                if (line_bottom != null) {
                    line_bottom.setBackgroundColor(Utility.getColorCompat(activity, ColorIds.stepSelected));
                }

                stepName.setTextColor(Utility.getColorCompat(activity, ColorIds.stepSelected));
                stepName.setAlpha(1f);
            } else {
                iconBackground.setBackground(Utility.getDrawableCompat(activity, DrawableIds.stepUnselectedBackground));
                line_top.setBackgroundColor(Utility.getColorCompat(activity, ColorIds.stepUnselected));
                if (line_bottom != null) {
                    line_bottom.setBackgroundColor(Utility.getColorCompat(activity, ColorIds.stepUnselected));
                }

                stepName.setTextColor(Utility.getColorCompat(activity, ColorIds.stepTextUnselected));
                // Unselected step names are dimmed to 54% opacity; selected ones are reset to full
                // opacity.
                stepName.setAlpha(0.54f);
            }
        }
    }

    /**
     * Mutable step data: label and date are shown as text, and selected chooses the colours
     * applied by updateStepColors.
     */
    public static class StepItem {
        public String date;
        public String label;
        public boolean selected;

        public StepItem(String date, String label, boolean selected) {
            this.date = date;
            this.label = label;
            this.selected = selected;
        }
    }
}
