/*
 * Wraps one mutable GridData that each setter changes in place and returns the builder for
 * chaining; create copies the collected settings into a fresh GridData. Each setter overwrites
 * both values of its pair, so a later call wins.
 */
package t3.utils.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Builds GridData. swtDefaults starts from SWT's own GridData (beginning, centered); fillDefaults,
 * defaults, builder and newGridData fill their cell both ways. Nothing grabs space unless asked.
 */
public class GridDataFactory2 {
  private final GridData data;
  
  private GridDataFactory2(GridData data) {
    this.data = data;
  }
  
  public static GridDataFactory2 swtDefaults() {
    return new GridDataFactory2(new GridData());
  }
  
  public static GridDataFactory2 fillDefaults() {
    // Like SWT's defaults except that both alignments are FILL, so the control stretches over its
    // cell but claims no extra space.
    return new GridDataFactory2(new GridData(SWT.FILL, SWT.FILL, false, false));
  }
  
  public static GridDataFactory2 defaults() {
    return fillDefaults();
  }
  
  public static GridDataFactory2 builder() {
    return fillDefaults();
  }
  
  public static GridDataFactory2 newGridData() {
    return fillDefaults();
  }
  
  public GridDataFactory2 grab(boolean horizontal, boolean vertical) {
    data.grabExcessHorizontalSpace = horizontal;
    data.grabExcessVerticalSpace = vertical;
    return this;
  }
  
  public GridDataFactory2 align(int horizontal, int vertical) {
    data.horizontalAlignment = horizontal;
    data.verticalAlignment = vertical;
    return this;
  }
  
  public GridDataFactory2 span(int horizontal, int vertical) {
    data.horizontalSpan = horizontal;
    data.verticalSpan = vertical;
    return this;
  }
  
  public GridDataFactory2 hint(int width, int height) {
    data.widthHint = width;
    data.heightHint = height;
    return this;
  }
  
  public GridDataFactory2 minSize(int width, int height) {
    data.minimumWidth = width;
    data.minimumHeight = height;
    return this;
  }
  
  /**
   * A new GridData on each call, since a control's layout data must not be shared.
   */
  public GridData create() {
    // The six-argument constructor takes alignment, grab and span; hints and minimum sizes are
    // copied after it, while any other GridData field keeps SWT's default in the copy.
    GridData copy = new GridData(data.horizontalAlignment, data.verticalAlignment,
        data.grabExcessHorizontalSpace, data.grabExcessVerticalSpace, data.horizontalSpan, data.verticalSpan);
    copy.widthHint = data.widthHint;
    copy.heightHint = data.heightHint;
    copy.minimumWidth = data.minimumWidth;
    copy.minimumHeight = data.minimumHeight;
    return copy;
  }
}
