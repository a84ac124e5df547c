package com.valnonor.sdk.domain;

/**
 * Payment ways; one way is a DataBean.
 */
public class PayWayResult {

	/**
	 * selected is the only field with a setter and starts false, so a list of ways can mark the
	 * chosen way in place.
	 */
	public static class DataBean {
		private String icon;
		private String name;
		private String yue;
		private boolean selected;

		public String getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public String getYue() {
			return yue;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
