/*
 * Four single-method callback interfaces for print-service results; CardInfo implements
 * PrintServiceCalcPrice to receive price-calculation results.
 */
package com.arcsoft.photoshow;

public class CommenInterfaces {
	public interface PrintServiceGetTemplate
	{
		public void onGetTemplateInfo(int res);
	}
	
	public interface PrintServiceCalcPrice
	{
		public void onGetPriceInfo(int res);
	}
	public interface PrintServiceSubmitInfo
	{
		public void onGetSubmitInfo();
	}
	public interface PrintServiceShipTax
	{
		public void onGetShipTax();
	}
}
