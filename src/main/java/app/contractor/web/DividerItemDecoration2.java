package app.contractor.web;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.ItemDecoration} which draws lines in between the items in a {@link
 * RecyclerView}.
 * <br>
 * Configure the lines by defining the {@code android:listDivider} attribute in your app theme.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

  private Context context;

  /**
   * When true, vertical dividers go under every item except view type 2, and the next item's type
   * is ignored.
   */
  public boolean drawLastItem = false;
  private static final int[] DIVIDER_ATTRS =
      {
          android.R.attr.listDivider
      };

  private Drawable divider;
  /*
      Space on both ends of the divider line, in dp.
    */
  private int inset;
  /**
   * Divider orientation, {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
   */
  private int orientation;


  /**
   * Converts dp to pixels and rounds the result; for example, 8 dp at density 2.0 gives 16 px.
   */
  private int dpToPx(int dp) {
    Resources r = context.getResources();
    return Math.round(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            r.getDisplayMetrics()
        )
    );
  }

  /**
   * Draws a divider to the right of every item whose view type is 1.
   *
   * @param c the canvas to draw the lines onto
   * @param parent the parent RecyclerView
   */
  public void drawHorizontal(Canvas c, RecyclerView parent) {
    int top = parent.getPaddingTop();
    int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      int adapterPosition = parent.getChildAdapterPosition(child);

      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The line starts just past the child's right margin, inside the gap that getItemOffsets
      // reserves.
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicWidth();

      // The inset is converted to pixels and removed from both ends, so the line is shorter than
      // the padded height by twice the inset.
      divider.setBounds(left, top + this.dpToPx(inset), right, bottom - this.dpToPx(inset));
      if (parent.getAdapter() != null) {
        if (parent.getAdapter().getItemViewType(adapterPosition) == 1) {
          divider.draw(c);
        }
      }
    }
  }


  /**
   * Draws a divider below items, chosen by their view type and the view type of the next item.
   *
   * @param c the canvas to draw the lines onto
   * @param parent the parent RecyclerView
   */
  public void drawVertical(Canvas c, RecyclerView parent) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      int adapterPosition = parent.getChildAdapterPosition(child);


      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left + this.dpToPx(inset), top, right - this.dpToPx(inset), bottom);
      if (parent.getAdapter() != null) {

        int itemViewType = parent.getAdapter().getItemViewType(adapterPosition);
        // Clamped to the last position, so the last item compares against its own view type. With
        // 10 items, position 9 uses 9.
        int nextAdapterPosition =
            (adapterPosition + 1 < parent.getAdapter().getItemCount()) ? adapterPosition +
                1 : parent
                .getAdapter()
                .getItemCount() - 1;

        int nextItemViewType = parent.getAdapter().getItemViewType(nextAdapterPosition);

        if (drawLastItem) {

          if (itemViewType != 2) {
            divider.draw(c);
          }
        } else {
          // Otherwise only types 1 and 3 get a line, and none is drawn when the following item is
          // type 2.
          if (itemViewType == 1 || itemViewType == 3) {
            if(nextItemViewType != 2) {
              divider.draw(c);
            }
          }
        }
      }
    }
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                             @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    // Space is reserved after every item, including items that get no line drawn.
    if (orientation == LinearLayoutManager.VERTICAL) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }

  /**
   * Dividers are drawn over the children, after the children themselves are drawn.
   */
  @Override
  public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                         @NonNull RecyclerView.State state) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  /**
   * Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a {@link
   * LinearLayoutManager}.
   *
   * @param context current context, it will be used to access resources
   * @param orientation Divider orientation. Should be {@link LinearLayoutManager#HORIZONTAL} or
   *     {@link LinearLayoutManager#VERTICAL}.
   * @param paddingInPixelsRight space in dp left on both ends of the divider
   */
  public DividerItemDecoration2(Context context, int orientation, int paddingInPixelsRight) {
    // The divider comes from the theme's android:listDivider. If the theme lacks it, divider is
    // null and every later use throws. The TypedArray is recycled once the drawable has been read.
    final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
    this.context = context;
    this.inset = paddingInPixelsRight;
    divider = a.getDrawable(0);
    a.recycle();
    setOrientation(orientation);
  }

  /**
   * Sets the orientation of the DividerItemDecoration.
   *
   * @param orientation {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
   */
  public void setOrientation(int orientation) {
    // Only HORIZONTAL or VERTICAL are allowed; anything else throws, including when called from
    // the constructor.
    if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }



}
