/*
 * Places calls through a configurable access number and stores that number and a top-up number
 * between runs. onCreate runs init, which loads any stored numbers over the defaults, and then
 * wires up six buttons. Dial and Top up read the main phone field when clicked. If that field
 * holds one exact reserved code, they open a PIN dialog instead of calling, and a matching PIN
 * opens a second dialog that replaces the stored number. Save to contacts writes the field as a
 * new contact. Contacts fills the field from a picked phone entry through onActivityResult. The
 * nested listeners share the dialog, button and number fields declared at the top of the class.
 */
package com.renlevia.qxdialplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class QXDialPlusActivity extends Activity {
	Button btnAdd, btnDial, btnTopUp, btnChkBal, btnBrowse, btnGuide;
	TextView curNum, txtDes;
	EditText inputContactName, inputPhoneNumber, inputTopup, inputDigits, number, topup;
	String contactName, phoneNumber, topupText, numberText, valueDigits;
	EditText inputNumber;
	/**
	 * Each is rebuilt whenever a PIN flow starts; the nested listeners read these fields rather
	 * than locals, so they act on whichever dialog was created most recently.
	 */
	Dialog dialogTopup, dialogNumber, dialogDigits;
	/**
	 * dialogOk and dialogCancel are rebound to the buttons of each new dialog just before its
	 * listeners are set, so after a flow runs they point at the last dialog built.
	 */
	Button dialogCancel, dialogOk;
	AlertDialog.Builder alertOnline, alertContactName, userGuide;
	/**
	 * Starts at 0 and counts wrong PINs in the Dial flow for the life of this activity instance;
	 * nothing in the code resets it.
	 */
	int wrongDigitsCounter;
	/**
	 * Request code passed to startActivityForResult by the Contacts button and matched again in
	 * onActivityResult.
	 */
	public static final int PICK_CONTACT = 1;
	
		
	
	/**
	 * Defaults used when nothing has been stored; readNumber replaces accessNumber and topupNumber
	 * with stored values, while chkBalance is not reassigned anywhere in this class.
	 */
	String accessNumber = "01632960001", pauseSignal = ",,,,,", topupNumber = "01632960002", chkBalance = "01632960003"; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// init looks up views in the layout, so it has to run after setContentView has inflated
		// it.
		init();
		btnAdd = (Button) findViewById(R.id.btn_add);
	    btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("step","add contact");
				alertContactName = new AlertDialog.Builder(QXDialPlusActivity.this);
			    CharSequence title="Enter contact's name";
			    alertContactName.setTitle(title);
			    // A fresh EditText is built on every click and kept in a field so the Ok listener
			    // can read it when the dialog closes.
			    inputContactName = new EditText(QXDialPlusActivity.this);
			    alertContactName.setView(inputContactName);
			    alertContactName.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	
			            	// The dialog's text is stored as the display name, while the number
			            	// comes from the main phone field.
			            	contactName = inputContactName.getText().toString();
			            	
			            	inputPhoneNumber = (EditText) findViewById(R.id.etxt_phonenumber);
			        		 
			        		phoneNumber = inputPhoneNumber.getText().toString();
			        		
				            
			            	Log.i("step","add");
			            	//get raw contact id
				            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			        	    // The raw-contact insert is at index 0; both data rows below reference
			        	    // this index through withValueBackReference, so they get the new raw
			        	    // contact's id when the batch is applied.
			        	    int rawContactInsertIndex = ops.size();
			        	    // Null account type and name create a raw contact that is not tied to
			        	    // any sync account.
			        	    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
			        	            .withValue(RawContacts.ACCOUNT_TYPE, null)
			        	            .withValue(RawContacts.ACCOUNT_NAME, null).build());
			        	    Log.i("step","add contact2");
			        	    ops.add(ContentProviderOperation.newInsert(
			        	            ContactsContract.Data.CONTENT_URI)
			        	            .withValueBackReference(
			        	                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
			        	                    rawContactInsertIndex)
			        	            .withValue(ContactsContract.Data.MIMETYPE, 
			        	            		ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
			        	            .withValue(StructuredName.DISPLAY_NAME, contactName).build());
			        	    Log.i("step","add contact3");
			        	    // The number is saved with type TYPE_MOBILE whatever its format.
			        	    ops.add(ContentProviderOperation.
			        	            newInsert(ContactsContract.Data.CONTENT_URI)
			        	            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
			        	                    rawContactInsertIndex)
			        	            .withValue(Data.MIMETYPE,
			        	            		ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			        	            .withValue(Phone.NUMBER, phoneNumber)
			        	            .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			        	    Log.i("step","add contact4");
			        	    try {
			        	    	Log.i("step","add contact5");
			        	        // All three inserts are applied as one batch; a failure is logged and
			        	        // shown to the user.
			        	        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			        	        Log.i("step","add contact6");
			        	    } catch (RemoteException e) {
			    	        	Log.i("step","error 1");
			        	        Toast.makeText(QXDialPlusActivity.this, "Contact not saved", Toast.LENGTH_LONG).show();
			        	    } catch (OperationApplicationException e) {
			        	    	Log.i("step","error 2");
			        	        Toast.makeText(QXDialPlusActivity.this, "Contact not saved", Toast.LENGTH_LONG).show();
			        	    }
			                	
			            	}
			    });
			    alertContactName.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        dialog.dismiss();
			        }
			    });

			    alertContactName.show();
			}
		});
	
	    btnDial = (Button) findViewById(R.id.btn_dial);
	    btnDial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Every button looks the field up again and reads its text at click time, so the
            	// current contents are always used.
            	inputPhoneNumber = (EditText) findViewById(R.id.etxt_phonenumber);
           	
            	phoneNumber = inputPhoneNumber.getText().toString(); 
            	
           	
	            	
	            // Only an exact match on this literal opens the access-number PIN flow; any other
	            // text, including the same code with spaces around it, is dialled.
	            if(phoneNumber.equals("##789*#")) {
		        	
	            	dialogDigits = new Dialog(QXDialPlusActivity.this);
	            	dialogDigits.setContentView(R.layout.customdialog);
	            	dialogDigits.setTitle("Enter PIN number");
	            	inputDigits = (EditText) dialogDigits.findViewById(R.id.input);
	           		
					dialogOk = (Button) dialogDigits.findViewById(R.id.ok);
					dialogOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The PIN dialog is dismissed before the check, so after a wrong PIN
							// no dialog is left open and the user has to press Dial again.
							dialogDigits.dismiss();
							if(inputDigits.getText().toString().equals("2404")){
								Log.i("step","2");
								dialogNumber = new Dialog(QXDialPlusActivity.this);
								// Not cancellable, so it closes only through Ok or Cancel, and
								// both hide curNum again before dismissing.
								dialogNumber.setCancelable(false);
								dialogNumber.setContentView(R.layout.customdialog);
								dialogNumber.setTitle("Enter new access number");
								curNum = (TextView) dialogNumber.findViewById(R.id.curnum);
								curNum.setVisibility(View.VISIBLE);
								curNum.setText("Current number: " +accessNumber);
								
								
								inputNumber = (EditText) dialogNumber.findViewById(R.id.input);
								dialogOk = (Button) dialogNumber.findViewById(R.id.ok);
								dialogOk.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {	
										numberText = inputNumber.getText().toString(); 
										if(numberText.length() > 0){
											// The new access number is persisted under "NUMBER" so
											// readNumber restores it on the next onCreate; an
											// empty entry counts as nothing entered.
											valueKeep.writeString(QXDialPlusActivity.this, "NUMBER", numberText);
											number.setText(numberText); 
											// Updating the field here means the next Dial press
											// uses the new number without a restart.
											accessNumber = numberText;
										}	
										curNum.setVisibility(View.INVISIBLE);
										dialogNumber.dismiss();		
									}
								});
								dialogCancel =(Button) dialogNumber.findViewById(R.id.cancel);
								dialogCancel.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										curNum.setVisibility(View.INVISIBLE);
										dialogNumber.dismiss();		
									}
								});
								dialogNumber.show();
							}
							else
							{
								// The count is kept across attempts and a correct PIN does not
								// clear it. For example, wrong, right, wrong, wrong brings it to 3
								// on the fourth entry, and finish() runs.
								wrongDigitsCounter++;
								if(wrongDigitsCounter ==3)
									finish();
							}
						}
					});
					dialogCancel =(Button) dialogDigits.findViewById(R.id.cancel);
					dialogCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDigits.dismiss();		
						}
					});
	            	dialogDigits.show();
	    		
	    		}
	            else
	            {            
	            	Log.i("step","make call");
	                // Order matters: "+" becomes "00" first so that a leading "+44" then matches
	                // "0044" and collapses to a single "0". Only a leading prefix is turned.
	                phoneNumber = phoneNumber.replaceFirst("^\\+", "00");
	                phoneNumber = phoneNumber.replaceFirst("^0044", "0");
	            	// The dialled number is the access number, then five commas as pauses, then the
	            	// destination and a closing "#"; for input "+441234567" this gives
	            	// accessNumber + ",,,,," + "01234567#". fromParts encodes each "#", so none is
	            	// read as a fragment.
	            	Intent makeCall = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", accessNumber+pauseSignal+phoneNumber+"#", null));
	            	// ACTION_CALL places the call directly, with no confirm screen, and needs the
	            	// CALL_PHONE permission.
	            	startActivity(makeCall);
	            	
	            	
	            	
	            }
            	                    	        	
            }     
        });
	    
	    btnTopUp = (Button) findViewById(R.id.btn_topup);
	    btnTopUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	inputPhoneNumber = (EditText) findViewById(R.id.etxt_phonenumber);
            	
            	phoneNumber = inputPhoneNumber.getText().toString(); 
            	
	            // A second literal opens the same kind of PIN flow for the top-up number; here a
	            // wrong PIN only closes the dialog and no count is kept.
	            if(phoneNumber.equals("*****")) {
		        	
	            	dialogDigits = new Dialog(QXDialPlusActivity.this);
	            	dialogDigits.setContentView(R.layout.customdialog);
	            	dialogDigits.setTitle("Enter PIN number");
	            	inputDigits = (EditText) dialogDigits.findViewById(R.id.input);
	           		
					dialogOk = (Button) dialogDigits.findViewById(R.id.ok);
					dialogOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDigits.dismiss();
							if(inputDigits.getText().toString().equals("4321")){
								
								dialogTopup = new Dialog(QXDialPlusActivity.this);
								dialogTopup.setCancelable(false);
								dialogTopup.setContentView(R.layout.customdialog);
								dialogTopup.setTitle("Enter new Top up number");
								curNum = (TextView) dialogTopup.findViewById(R.id.curnum);
								curNum.setVisibility(View.VISIBLE);
								curNum.setText("Current number: " +topupNumber);

								inputNumber = (EditText) dialogTopup.findViewById(R.id.input);
								dialogOk = (Button) dialogTopup.findViewById(R.id.ok);
								dialogOk.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										topupText = inputNumber.getText().toString(); 
										if(topupText.length() > 0){
											// Stored under "TOPUP", the key readNumber reads back;
											// an empty entry leaves topupNumber as it was.
											valueKeep.writeString(QXDialPlusActivity.this, "TOPUP", topupText);
											topup.setText(topupText); 
											topupNumber = topupText;
										}	
										curNum.setVisibility(View.INVISIBLE);
										dialogTopup.dismiss();		
									}
								});
								dialogCancel =(Button) dialogTopup.findViewById(R.id.cancel);
								dialogCancel.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										curNum.setVisibility(View.INVISIBLE);
										dialogTopup.dismiss();		
									}
								});
								dialogTopup.show();
							}
						}
					});
					dialogCancel =(Button) dialogDigits.findViewById(R.id.cancel);
					dialogCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDigits.dismiss();		
						}
					});
	            	dialogDigits.show();
	    		
	    		}
	            else
	           
	            {            
	            	// No pauses, destination or "#" are added here: the call goes straight to
	            	// topupNumber, and the phone field matters only when it holds the reserved
	            	// code.
	            	Intent makeCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+topupNumber));
	            	startActivity(makeCall);
	            	
	            }
		          	                    	        	
            }     
        });
	    
	    btnChkBal = (Button) findViewById(R.id.btn_chkbal);
	    btnChkBal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            
            	              
            	// This always calls the number held in chkBalance.
            	Intent makeCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+chkBalance));
            	startActivity(makeCall);
                            	        	
            }     
        });
	    
	    btnBrowse = (Button) findViewById(R.id.btn_browse);
	    btnBrowse.setOnClickListener(new OnClickListener() {
	    	@Override
	        public void onClick(View arg0) {
	          // Picking from the phone content URI returns a URI for one phone data row, which
	          // onActivityResult then queries for its number.
	          Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	          startActivityForResult(pickContact, PICK_CONTACT);

	        }
	      });
	    
	    btnGuide = (Button) findViewById(R.id.btn_guide);
	    btnGuide.setOnClickListener(new OnClickListener() {
	    	@Override
	        public void onClick(View v) {
	    		 userGuide = new AlertDialog.Builder(QXDialPlusActivity.this);
	    		 CharSequence title="User Guide";
	    		 userGuide.setTitle(title);
	    		 CharSequence des="\t1). Put your destination number and press " +
	    		 		"Dial button to start calling" +
	    		 		" \n\t2). You can browse and get number from your contacts by press Contacts button" +
	    		 		" \n\t3). If you like to save your number to your contacts, please put your number and press Save to contacts button" +
	    		 		" \n\t4). You can top up and check your balance by press Top up and Check balance button";
		    	
	    		 userGuide.setMessage(des);
	    	     userGuide.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
	 	        public void onClick(DialogInterface dialog, int whichButton) {
	 	        dialog.dismiss();
	 	        }
	 	    	});

	    		 userGuide.show();
	        }
	    });
	}

	private void init() {
		// Both fields are bound to the same view id, so number and topup are one EditText and
		// whichever setText runs last decides the text it shows.
		number = (EditText) findViewById(R.id.number_dummy);
		topup = (EditText) findViewById(R.id.number_dummy);
		readNumber();

	}
	/**
	 * For each key, sets the shared view's text, reads it back at once and adopts it only if
	 * non-empty. A missing key gives a null default, which leaves the view empty and keeps the
	 * hard-coded number. Reading straight after each setText is what keeps the two values apart in
	 * the shared view.
	 */
	private void readNumber() {
		number.setText(valueKeep.readString(this, "NUMBER", null));
		numberText = number.getText().toString();
		if (number != null && number.length() > 0)
			accessNumber = numberText;
		
		topup.setText(valueKeep.readString(this, "TOPUP", null));
		topupText = topup.getText().toString();
		if (topup != null && topup.length() > 0)
			topupNumber = topupText;

	}	
	 @Override
	  public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    switch (reqCode) {
	      case (PICK_CONTACT) :
	        if (resultCode == Activity.RESULT_OK) {
	          Uri contactData = data.getData();
	          // For a phone data row, DATA1 is the column that holds the number.
	          String[] projection = {ContactsContract.Data.DATA1};
	          Cursor c = getContentResolver().query(contactData, projection, null, null, null);
	          c.moveToFirst();
	            String number = null;
	        	  
	        	int numberIndex = c.getColumnIndex(ContactsContract.Data.DATA1);
	        	// Every row's number is written into the field in turn, so with several rows the
	        	// last one wins; a single picked phone row gives one pass.
	        	do
	        	{
	        		number = c.getString(numberIndex);
	        		inputPhoneNumber = (EditText) findViewById(R.id.etxt_phonenumber);
	        		inputPhoneNumber.setText(number);

	        	}while(c.moveToNext());
	        	c.close();
	        }
	        
	    }
	}

	

}
