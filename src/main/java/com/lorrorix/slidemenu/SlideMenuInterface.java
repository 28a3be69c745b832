package com.lorrorix.slidemenu;

/**
 * Callbacks of the slide menu.
 */
public interface SlideMenuInterface {

	/**
	 * Called when a menu entry is clicked.
	 */
	public interface OnSlideMenuItemClickListener {
		/**
		 * @param itemId the clicked view's id, or the position of a mix row
		 */
		public void onSlideMenuItemClick(int itemId);
	}
}
