/*
 * Builds modal one-button dialogs. showAlert only closes its dialog and falls back to a Toast when
 * it cannot be shown; every other method, when its button is pressed, starts another activity,
 * dismisses the dialog and finishes the calling activity. Eight of them route to
 * HomeNavigationActivity and write a tab index into its static selectedTabPosition field first;
 * successBillingAmoundAlert instead opens NewOrderActivity with the order identifiers as extras.
 * In ViewPagerAdapter, positions 0 to 3 build the my-orders, in-process, delivery and cancelled
 * fragments, and the indexes written here use the same numbers.
 */
package com.telvinia.snapmerchant.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.NewOrderActivity;

/**
 * Holds no state of its own; the field it writes lives on HomeNavigationActivity, so each
 * navigating call overwrites whatever index an earlier call left there.
 */
public class AlertHelper{
	/**
	 * Plain notice: the caller supplies title and button text, and the button only dismisses,
	 * leaving the current screen in place. It takes any Context because nothing here finishes an
	 * activity.
	 */
	public static void showAlert(final String message  ,final String title ,final String buttonMsg ,final Context pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);
    	
    	alertbBuilder.setMessage(message);
    	
    	alertbBuilder.setTitle(title);
    	
    	
    	// Not cancelable, so the back key and a touch outside do not close it and the positive
    	// button is the only way out; every dialog in this class is set up this way.
    	alertbBuilder.setCancelable(false);
    	
    	alertbBuilder.setPositiveButton(buttonMsg,
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {
    		            dialog.dismiss();
    		        }
    		    });
    	AlertDialog alertDialog = alertbBuilder.create();
    		// show() throws when the context has no live window, for instance an activity that is
    		// finishing. The message is then shown as a Toast instead.
    		try {
				alertDialog.show();
			} catch (Exception e) {
				Toast.makeText(pContext,message,Toast.LENGTH_LONG).show();
				return;
			}
    	
    	
	}
	/**
	 * The button returns to HomeNavigationActivity with tab index 1, given both as the String
	 * extra selectedTabPosition and through the static field, which is written before
	 * startActivity so it is set before the new activity is created.
	 */
	public static void successProcessAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);
    	
    	alertbBuilder.setMessage(message);
    	
    	alertbBuilder.setTitle("Confirmation");
    	
    	
    	alertbBuilder.setCancelable(false);
    	
    	alertbBuilder.setPositiveButton(buttonMsg,
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {

    					Intent intent = new Intent(pContext,HomeNavigationActivity.class);
    		        	intent.putExtra("selectedTabPosition","1");
    		            HomeNavigationActivity.selectedTabPosition = "1";
    					pContext.startActivity(intent);
    		            // Start the next screen, then dismiss, then finish: dismissing before
    		            // finish keeps a showing dialog from outliving the activity window it
    		            // belongs to, which Android reports as a leaked window.
    		            dialog.dismiss();
                        pContext.finish();
                    }
    		    });
    	AlertDialog alertDialog = alertbBuilder.create();
    		alertDialog.show();
    	
	}
	
	/**
	 * Same flow as successProcessAlert, but with tab index 3.
	 */
	public static void alreadyCancelledAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);
    	
    	alertbBuilder.setMessage(message);
    	
    	alertbBuilder.setTitle("Confirmation");
    	
    	
    	alertbBuilder.setCancelable(false);
    	
    	alertbBuilder.setPositiveButton(buttonMsg,
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {
    		        	
    		        	Intent intent = new Intent(pContext,HomeNavigationActivity.class);
    		        	// The extra is the String 3, not an int, matching the String type of the
    		        	// static field.
    		        	intent.putExtra("selectedTabPosition","3");
    		            HomeNavigationActivity.selectedTabPosition = "3";
    					pContext.startActivity(intent);
    		            dialog.dismiss();
    		            pContext.finish();
    		        }
    		    });
    	AlertDialog alertDialog = alertbBuilder.create();
    		alertDialog.show();
    	
	}
	
	/**
	 * Same flow and tab index 1 as successProcessAlert.
	 */
	public static void alreadyInProcessedAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);

		alertbBuilder.setMessage(message);

		alertbBuilder.setTitle("Confirmation");


		alertbBuilder.setCancelable(false);

		alertbBuilder.setPositiveButton(buttonMsg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent intent = new Intent(pContext,HomeNavigationActivity.class);
						intent.putExtra("selectedTabPosition","1");
						HomeNavigationActivity.selectedTabPosition = "1";
						pContext.startActivity(intent);
						dialog.dismiss();
						pContext.finish();
					}
				});
		AlertDialog alertDialog = alertbBuilder.create();
		alertDialog.show();

	}

	/**
	 * Same flow with tab index 2.
	 */
	public static void alreadyDeliveredAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);

		alertbBuilder.setMessage(message);

		alertbBuilder.setTitle("Confirmation");


		alertbBuilder.setCancelable(false);

		alertbBuilder.setPositiveButton(buttonMsg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent intent = new Intent(pContext,HomeNavigationActivity.class);
						intent.putExtra("selectedTabPosition","2");
						HomeNavigationActivity.selectedTabPosition = "2";
						pContext.startActivity(intent);
						dialog.dismiss();
						pContext.finish();
					}
				});
		AlertDialog alertDialog = alertbBuilder.create();
		alertDialog.show();

	}
	
	/**
	 * The button opens NewOrderActivity rather than the home screen, handing over the store id,
	 * order number and cart id as String extras, together with processAvailable set to true and
	 * pageNo set to 2.
	 */
	public static void successBillingAmoundAlert(final String message  ,final String title ,final String storeId,final String orderNumber ,final String shoppingCartId,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);
    	
    	alertbBuilder.setMessage(message);
    	
    	alertbBuilder.setTitle(title);
    	
    	
    	alertbBuilder.setCancelable(false);
    	
    	alertbBuilder.setPositiveButton(buttonMsg,
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {
    					Intent intent = new Intent(pContext, NewOrderActivity.class);
    					// Concatenating with an empty string turns each value into a String; a
    					// null id arrives as the text null rather than as a missing extra.
    					intent.putExtra("storeId", ""+storeId);
    		            intent.putExtra("orderNumber", ""+orderNumber);
    		            intent.putExtra("shoppingCartId", ""+shoppingCartId);
    		            intent.putExtra("processAvailable",true);
    		            // pageNo travels as the String 2 and processAvailable as a boolean, so the
    		            // receiver must read each with the getter of the matching type.
    		            intent.putExtra("pageNo","2");
    					pContext.startActivity(intent);
    		            dialog.dismiss();
                        pContext.finish();
                    }
    		    });
    	AlertDialog alertDialog = alertbBuilder.create();
    		alertDialog.show();
    	
	}
	/**
	 * Returns home with tab index 2, like alreadyDeliveredAlert.
	 */
	public static void successDeliveryAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);
    	
    	alertbBuilder.setMessage(message);
    	
    	alertbBuilder.setTitle(title);
    	
    	
    	alertbBuilder.setCancelable(false);
    	
    	alertbBuilder.setPositiveButton(buttonMsg,
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {

						Intent intent = new Intent(pContext,HomeNavigationActivity.class);
						intent.putExtra("selectedTabPosition","2");
    		             HomeNavigationActivity.selectedTabPosition = "2";
						pContext.startActivity(intent);
    		            dialog.dismiss();
                        pContext.finish();
                    }
    		    });
    	AlertDialog alertDialog = alertbBuilder.create();
    		alertDialog.show();
    	
	}
	/**
	 * Returns home with tab index 3, like alreadyCancelledAlert.
	 */
	public static void successCancelledAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);
    	
    	alertbBuilder.setMessage(message);
    	
    	alertbBuilder.setTitle(title);
    	
    	
    	alertbBuilder.setCancelable(false);
    	
    	alertbBuilder.setPositiveButton(buttonMsg,
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {

						Intent intent = new Intent(pContext,HomeNavigationActivity.class);
						intent.putExtra("selectedTabPosition","3");
    		             HomeNavigationActivity.selectedTabPosition = "3";
						pContext.startActivity(intent);
    		            dialog.dismiss();
                        pContext.finish();
                    }
    		    });
    	AlertDialog alertDialog = alertbBuilder.create();
    		alertDialog.show();
    	
	}

	public static void successPasswordChangedAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);

		alertbBuilder.setMessage(message);

		alertbBuilder.setTitle(title);


		alertbBuilder.setCancelable(false);

		alertbBuilder.setPositiveButton(buttonMsg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent intent = new Intent(pContext,HomeNavigationActivity.class);
						// Returns home with tab index 0; only the static field carries the index
						// here, and no selectedTabPosition extra is put on the intent, so code
						// reading that extra finds none.
						HomeNavigationActivity.selectedTabPosition = "0";
						pContext.startActivity(intent);
						dialog.dismiss();
						pContext.finish();
					}
				});
		AlertDialog alertDialog = alertbBuilder.create();
		alertDialog.show();

	}


	/**
	 * Same navigation as successPasswordChangedAlert: tab index 0, through the static field only.
	 */
	public static void successTransactionAlert(final String message  ,final String title ,final String buttonMsg ,final Activity  pContext ){
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(pContext);
    	
    	alertbBuilder.setMessage(message);
    	
    	alertbBuilder.setTitle(title);
    	
    	
    	alertbBuilder.setCancelable(false);
    	
    	alertbBuilder.setPositiveButton(buttonMsg,
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(pContext,HomeNavigationActivity.class);
							HomeNavigationActivity.selectedTabPosition = "0";
							pContext.startActivity(intent);
    		            dialog.dismiss();
                        pContext.finish();
                    }
    		    });
    	AlertDialog alertDialog = alertbBuilder.create();
    		alertDialog.show();
    	
	}
	
	
	
}
