package wyvern.common.util;

  /**
   * TOP equals LEFT and BOTTOM equals RIGHT, so one value covers both axes, and alignment runs
   * from 0 to 3. The negative sizes FILL, PREFERRED and MINIMUM are flags, not lengths.
   */
  public interface TableLayoutConstants {
	  
 /** Left justification within a cell. */
 int LEFT = 0;

 /** Top justification within a cell. */
 int TOP = LEFT;

 /** Centered within a cell. */
 int CENTER = 1;

 /** Fills the whole cell. */
 int FULL = 2;

 /** Bottom justification within a cell. */
 int BOTTOM = 3;

 /** Right justification within a cell. */
 int RIGHT = BOTTOM;

 /** This argument causes the extent to be entirely filled.  Horizontal and Vertical are both effected. */
 double FILL = -1.0;

 /** This argument causes the preferred extent of the component to be used.  Horizontal and Vertical are both effected. */
 double PREFERRED = -2.0;

 /** This argument causes the minimum size of the component to be used.  Horizontal and Vertical are both effected. */
 double MINIMUM = -3.0;

 /** This defines the minimum align value. */
 int MIN_ALIGN = LEFT;

 /** This defines the maximum align value. */
 int MAX_ALIGN = RIGHT;

 }
