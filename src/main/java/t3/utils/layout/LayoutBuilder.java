package t3.utils.layout;

import org.eclipse.swt.layout.GridLayout;

/**
 * Builds GridLayouts. swtDefaults and defaults start from SWT's own GridLayout (5 pixel margins);
 * fillDefaults, noMargins, builder and newLayout start without margins. Spacing is SWT's default
 * unless set.
 */
public class LayoutBuilder {
  private final GridLayout layout = new GridLayout();
  
  private LayoutBuilder(int margin) {
    layout.marginWidth = margin;
    layout.marginHeight = margin;
  }
  
  public static LayoutBuilder swtDefaults() {
    return new LayoutBuilder(5);
  }
  
  public static LayoutBuilder defaults() {
    return swtDefaults();
  }
  
  public static LayoutBuilder fillDefaults() {
    return new LayoutBuilder(0);
  }
  
  public static LayoutBuilder noMargins() {
    return fillDefaults();
  }
  
  public static LayoutBuilder builder() {
    return fillDefaults();
  }
  
  public static LayoutBuilder newLayout() {
    return fillDefaults();
  }
  
  public LayoutBuilder numColumns(int numColumns) {
    layout.numColumns = numColumns;
    return this;
  }
  
  public LayoutBuilder columns(int numColumns) {
    return numColumns(numColumns);
  }
  
  public LayoutBuilder equalWidth(boolean equalWidth) {
    layout.makeColumnsEqualWidth = equalWidth;
    return this;
  }
  
  public LayoutBuilder margin(int margin) {
    return margins(margin, margin);
  }
  
  public LayoutBuilder margins(int width, int height) {
    layout.marginWidth = width;
    layout.marginHeight = height;
    return this;
  }
  
  /**
   * Exactly these margins on each side: the width and height margins become 0.
   */
  public LayoutBuilder margins(int left, int right, int top, int bottom) {
    return margins(0, 0).extendedMargins(left, right, top, bottom);
  }
  
  /**
   * Margins added on each side to the width and height margins.
   */
  public LayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
    layout.marginLeft = left;
    layout.marginRight = right;
    layout.marginTop = top;
    layout.marginBottom = bottom;
    return this;
  }
  
  public LayoutBuilder spacing(int horizontal, int vertical) {
    layout.horizontalSpacing = horizontal;
    layout.verticalSpacing = vertical;
    return this;
  }
  
  /**
   * A new layout on each call, so one builder can serve several composites.
   */
  public GridLayout create() {
    GridLayout copy = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
    copy.marginWidth = layout.marginWidth;
    copy.marginHeight = layout.marginHeight;
    copy.marginLeft = layout.marginLeft;
    copy.marginRight = layout.marginRight;
    copy.marginTop = layout.marginTop;
    copy.marginBottom = layout.marginBottom;
    copy.horizontalSpacing = layout.horizontalSpacing;
    copy.verticalSpacing = layout.verticalSpacing;
    return copy;
  }
}
