/*
 * Shows a ride invoice built from intent extras and lets the passenger pay by cash or with a saved
 * card. The fragment parses the pricing in onCreate, fills the views in onViewCreated, and works
 * out a subtotal from minimum price, per-mile price and distance, then adds tax and fee for the
 * shown total. Cash goes straight to a server call. A card payment fetches the card list, then a
 * Braintree client token, sets up Braintree, tokenizes the default card and sends the nonce to the
 * server. Either successful payment opens the feedback screen with the total and finishes this
 * activity.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.GetCardList;
import com.obvenor.network.request.GetClientToken;
import com.obvenor.network.request.PayViaCash;
import com.obvenor.network.request.PaymentByNounce;
import com.obvenor.network.response.CardList;
import com.obvenor.network.response.ClientToken;
import com.obvenor.network.response.CommonResponse;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Utils;
import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.Braintree.BraintreeSetupFinishedListener;
import com.braintreepayments.api.Braintree.PaymentMethodNonceListener;
import com.braintreepayments.api.models.CardBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the invoice fragment. All pricing and payment logic lives in PlaceholderFragment below.
 */
public class PaymentDetailsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_details);
		// The fragment is added only on first creation. On recreation the fragment manager
		// restores the existing one, so adding again would stack a duplicate in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * Not calling super makes the back key do nothing on this screen, so the user leaves it only
	 * through a payment path that calls finish().
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Receives view clicks and Braintree nonce callbacks. Its fields carry state between the
	 * chained asynchronous steps of the card payment.
	 */
	public static class PlaceholderFragment extends BaseFragment implements
			OnClickListener, PaymentMethodNonceListener {
		private TextView name, title, from, to;
		private Button cash, card;
		/**
		 * fAmmount is the shown total (tax + subtotal + fee). It is set in adjustValues and later
		 * passed to the feedback screen by both payment paths.
		 */
		private double minPrice = 0.0, price = 0.0, miles = 0.0, tax = 0.0, otherCharges=0.0,fAmmount;
		private String currency = "GBP";
		private SharedPreferences _sp;
		private TextView mileView, chargePerMile, paymentDate, finalAmmount,
				totalAmmount, subTotalAmount, taxAmmount, otherChargesAmmount;
		private String clientToken;
		private int cardIndex;
		private CardData paymentCard;
		private String cardString;
		private Braintree mBraintree;
		/**
		 * Becomes true once tokenize has been started. The Braintree setup callback checks it so
		 * that tokenizing is not started a second time.
		 */
		private boolean brainTreeCheck = false;

		/**
		 * Static, so the flag is shared by every instance of this fragment and survives recreation
		 * of the activity.
		 */
		private static boolean hasRefreshCards = false;
		private String transactionId;
		private Dialogs payHistoryLoader;

		public PlaceholderFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			_sp = PreferenceManager.getDefaultSharedPreferences(getActivity()
					.getApplicationContext());
			Intent i = getActivity().getIntent();
			// Reads mileKey as a double and two JSON strings: dataKey holds minPrice and
			// pricePerMile, chaergeKey holds tax, fee and currency. If a JSONException is thrown,
			// values parsed before the failing key stay set and the rest keep their field defaults
			// (0.0 and "GBP").
			if (i != null & i.getExtras() != null) {
				try {
					miles = i.getDoubleExtra("mileKey", 0.0);
					JSONObject obj = new JSONObject(i.getStringExtra("dataKey"));
					minPrice = obj.getDouble("minPrice");
					price = obj.getDouble("pricePerMile");
					JSONObject taxObject = new JSONObject(i.getExtras()
							.getString("chaergeKey"));
					tax = taxObject.getDouble("tax");
					otherCharges = taxObject.getDouble("fee");
					currency = taxObject.getString("currency");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_payment_details,
					container, false);
			// Created before the views so the card flow can show and dismiss this same loader
			// across its network callbacks.
			payHistoryLoader = new Dialogs(getActivity());
			getPaymentSlip();
			return rootView;
		}

		@Override
		public void onViewCreated(View view,
				@Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setToolbar();
			setTitle(getString(R.string.invoice));
			// Views must be bound before adjustValues writes into them, and adjustValues relies on
			// the fields already parsed in onCreate.
			initializeView(view);
			adjustValues();
		}

		private void getPaymentSlip() {
		}

		private void initializeView(View v) {
			title = (TextView) v.findViewById(R.id.heading);
			to = (TextView) v.findViewById(R.id.to);
			from = (TextView) v.findViewById(R.id.from);
			cash = (Button) v.findViewById(R.id.pay_cash);
			card = (Button) v.findViewById(R.id.pay_credit_card);
			mileView = (TextView) v.findViewById(R.id.miles);
			chargePerMile = (TextView) v.findViewById(R.id.charges);
			paymentDate = (TextView) v.findViewById(R.id.date);
			finalAmmount = (TextView) v.findViewById(R.id.final_ammount);
			totalAmmount = (TextView) v.findViewById(R.id.total_ammount);
			subTotalAmount = (TextView) v.findViewById(R.id.sub_total_ammount);
			taxAmmount = (TextView) v.findViewById(R.id.tax_ammount);
			otherChargesAmmount = (TextView) v
					.findViewById(R.id.other_charges_ammount);

			cash.setOnClickListener(this);
			card.setOnClickListener(this);
		}

		/**
		 * Fills the invoice texts. Distance, subtotal, tax and fee go through Utils.formatAmount,
		 * while the per-mile price is shown with String.valueOf.
		 */
		private void adjustValues() {
			to.setText(Html.fromHtml("<b>To: </b> "
					+ Singleton.getInstance().get_toNAme()));
			from.setText(Html.fromHtml("<b>From: </b> "
					+ Singleton.getInstance().get_FromName()));
			paymentDate.setText(Utils.formattedDateForInvoice());
			mileView.setText(Utils.formatAmount(miles));
			chargePerMile.setText(String.valueOf(price) + " " + currency);
			// Example: minPrice 5, price 2, miles 3.5 give a subtotal of 10. With tax 1 and fee
			// 0.5 the final amount below is 11.5.
			double subtotal=getSubTotal();
			subTotalAmount.setText(Utils.formatAmount(subtotal) + " " + currency);
			totalAmmount.setText(Utils.formatAmount(subtotal) + " " + currency);
			taxAmmount.setText(String.valueOf(Utils.formatAmount(tax)));
			otherChargesAmmount.setText(String
					.valueOf(Utils.formatAmount(otherCharges)));
			finalAmmount.setText(String.valueOf(Utils.formatAmount(tax + subtotal+ otherCharges)
					+ " " + currency));
			
			fAmmount=tax + subtotal+ otherCharges;
			
			Utils.print("FinalAMMOUNT: "+fAmmount);
		}

		// cardNoun is the decrypted card JSON; it is tokenized once Braintree is ready
		private void startNounce(String cardNoun) {
			// Stored so that the Braintree setup callback can start tokenizing if setup finishes
			// after this call.
			cardString = cardNoun;
			Utils.print("CARD STRING received: " + (cardString != null));
			// A null card string ends the card flow, leaving only the loader to dismiss.
			if (cardNoun == null) {
				if (payHistoryLoader != null && payHistoryLoader.isShowing()) {
					payHistoryLoader.dialogDismiss();
				}
			} else {
				CardBuilder building = new CardBuilder();
				try {
					JSONObject obj = new JSONObject(cardNoun);
					building.cardNumber(obj.getString("cardNum"));
					building.expirationMonth(String.valueOf(obj
							.getString("expMn")));
					building.expirationYear(String.valueOf(obj
							.getString("expYr")));
				} catch (JSONException e) {
					if (payHistoryLoader != null && payHistoryLoader.isShowing()) {
						payHistoryLoader.dialogDismiss();
					}
					e.printStackTrace();
				}
				// Tokenizing needs a ready Braintree instance. If setup has not finished yet,
				// brainTreeSetup's callback calls this method again with cardString, so whichever
				// of the two finishes second starts the tokenize.
				if (mBraintree != null) {
					brainTreeCheck = true;
					Log.d("Brain Tree; ", mBraintree.toString());
					mBraintree.addListener(this);
					mBraintree.tokenize(building);
				}
			}
		}

		@Override
		public void onClick(View v) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			switch (v.getId()) {
			case R.id.pay_cash:
				// The stored ref_id is passed in as the transaction id parameter of payViaCash.
				payViaCash(sharedPreferences.getString("driver_email", ""),
						sharedPreferences.getString("ref_id", ""));
				break;
			case R.id.pay_credit_card:
				// Cleared so that onResume does not refetch the list unless this attempt sends the
				// user to the add-card screen.
				hasRefreshCards = false;
				getCardsList();
				break;

			default:
				break;
			}
		}

		private void paymentByNounce(String paymentNounce) {
			if (getActivity() != null) {
				PaymentByNounce mPaymentNounce = getRestAdapter().create(
						PaymentByNounce.class);
				// The server receives the default card's id, the nonce, the user email, the
				// subtotal (tax and fee excluded) and ref_id. On success the loader is left
				// showing because the activity finishes.
				mPaymentNounce.requestPayByNounce(paymentCard.getCardId() + "",
						paymentNounce, Utils.getUserMail(getActivity()),
						getSubTotal() + "", _sp.getString("ref_id", ""),
						new Callback<CommonResponse>() {
							@Override
							public void success(CommonResponse commApiResponse,
									Response response) {
								if (commApiResponse.isType()) {
									Log.d("RESPONSE PAYMENT DONE",
											commApiResponse.getMessage());
									Intent intent = new Intent(getActivity(),
											ActivityFeedback.class);
									intent.putExtra("totalAmmount", Utils.formatAmount(fAmmount)+" "+currency);
									startActivity(intent);
									getActivity().finish();
								} else {
									if (payHistoryLoader != null
											&& payHistoryLoader.isShowing()) {
										payHistoryLoader.dialogDismiss();
									}
									Toast.makeText(getActivity(),
											commApiResponse.getMessage(),
											Toast.LENGTH_SHORT).show();
									Log.d("RESPONSE PAYMENT DONE",
											commApiResponse.getMessage());
								}
							}

							@Override
							public void failure(RetrofitError error) {
								if (payHistoryLoader != null
										&& payHistoryLoader.isShowing()) {
									payHistoryLoader.dialogDismiss();
								}
							}
						});
			}
		}

		/**
		 * Called only after a default card is known to exist. The token request starts Braintree
		 * setup, and the loop then picks the default card to tokenize.
		 */
		private void getClientToken(final List<CardData> datas) {
			if (getActivity() != null) {
				GetClientToken mToken = getRestAdapter().create(
						GetClientToken.class);
				mToken.getToken(Utils.getUserMail(getActivity()),
						new Callback<ClientToken>() {
							@Override
							public void success(ClientToken clientToken,
									Response arg1) {
								if (clientToken != null) {
									Utils.print("clientt:" + clientToken.getMessage() + " " + Utils.getUserMail(getActivity()));
								}
								if (clientToken != null && clientToken.isType()) {
									clientToken(clientToken);
									// Index 0 is only a starting value. The caller guarantees a
									// default card, so the loop always overwrites it and sets
									// paymentCard, which paymentByNounce later reads.
									cardIndex = 0;
									for (int i = 0; i < datas.size(); i++) {
										if (datas.get(i).isDefault()) {
											cardIndex = i;
											paymentCard = datas.get(i);
											System.out.println("ppp"
													+ paymentCard);
											break;
										}
									}
									// The stored card number is passed through Utils.decrypt256
									// and the result goes to startNounce. A null result just
									// dismisses the loader there.
									startNounce(Utils
											.decrypt256(datas.get(cardIndex)
													.getCardNo()));
								} else {
									if (payHistoryLoader != null
											&& payHistoryLoader.isShowing()) {
										payHistoryLoader.dialogDismiss();
									}
									Toast.makeText(
											getActivity(),
											getString(R.string.error_occured),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void failure(RetrofitError error) {
								if (payHistoryLoader != null
										&& payHistoryLoader.isShowing()) {
									payHistoryLoader.dialogDismiss();
								}
								Utils.print("cliente:" + error.getMessage());
							}
						});
			}
		}

		private void clientToken(ClientToken token) {
			clientToken = token.getClientToken();
			brainTreeSetup();
		}

		/**
		 * Setup runs asynchronously with the token stored by clientToken. Its callback may run
		 * before or after getClientToken's loop has called startNounce.
		 */
		private void brainTreeSetup() {
			Braintree.setup(getActivity().getApplicationContext(), clientToken,
					new BraintreeSetupFinishedListener() {
						@Override
						public void onBraintreeSetupFinished(boolean setUp,
								Braintree braintree, String errorMessage,
								Exception e) {
							if (e != null) {
								e.printStackTrace();
							}
							Utils.print("issucees:" + setUp + " errorm:"
									+ errorMessage);
							// Stored even when null, so startNounce only tokenizes after a
							// successful setup.
							mBraintree = braintree;
							if (braintree == null) {
								if (payHistoryLoader != null && payHistoryLoader.isShowing()) {
									payHistoryLoader.dialogDismiss();
								}
								Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
							} else if (!brainTreeCheck && cardString != null) {
								startNounce(cardString);
								brainTreeCheck = true;
							}
						}
					});
		}

		/**
		 * Entry point of the card flow. It shows the shared loader, and every failing branch below
		 * dismisses it.
		 */
		private void getCardsList() {
			if (payHistoryLoader != null && !payHistoryLoader.isShowing()) {
				payHistoryLoader.showLoader();
			}
			GetCardList getCardList = getRestAdapter().create(GetCardList.class);
			getCardList.getList(Utils.getUserMail(getActivity()),
					new Callback<CardList>() {
						@Override
						public void success(final CardList cardList,
								Response response) {
							// A non-empty list needs at least one default card to proceed.
							// Otherwise the user is sent to ActivityPayWithCard.
							if (cardList.isType() && cardList.getData() != null && cardList.getData().size() != 0) {
								boolean defaultFound = false;
								System.out.println("cardList:" + cardList.getMessage() + ": " + cardList.getData().size());
								for (int i = 0; i < cardList.getData()
										.size(); i++) {
									if (cardList.getData().get(i)
											.isDefault()) {
										defaultFound = true;
										Utils.print("default card Found: "+ defaultFound);
									}
								}
								if (defaultFound) {
									getClientToken(cardList.getData());
								} else {
									if (payHistoryLoader != null && payHistoryLoader.isShowing()) {
										payHistoryLoader.dialogDismiss();
									}
									// Setting the flag makes onResume fetch the list again when
									// the user comes back from ActivityPayWithCard.
									if(!hasRefreshCards){
										hasRefreshCards=true;
									}
									Toast.makeText(
											getActivity(),
											getString(R.string.no_default_card_found),
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(
											getActivity(),
											ActivityPayWithCard.class);
									intent.putExtra("hyjutyhhh", ActivityPayWithCard.KEY_FROM_INVOICE);
									startActivity(intent);
								}
							} else {
								if (payHistoryLoader != null && payHistoryLoader.isShowing()) {
									payHistoryLoader.dialogDismiss();
								}
								// With no cards, the add-card screen opens only if the flag is not
								// already set. The flag then triggers a refetch in onResume.
								if(!hasRefreshCards){
									hasRefreshCards=true;
									Intent intent = new Intent(
											getActivity(),
											ActivityPayWithCard.class);
									intent.putExtra("hyjutyhhh", ActivityPayWithCard.KEY_FROM_INVOICE);
									startActivity(intent);
								}
							}
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							if (payHistoryLoader != null && payHistoryLoader.isShowing()) {
								payHistoryLoader.dialogDismiss();
							}
							System.out.println("CARD LIST :" + retrofitError.getMessage());
						}
					});
		}

		/**
		 * Uses its own loader dialog rather than payHistoryLoader and sends the subtotal, not
		 * fAmmount, as the amount.
		 */
		private void payViaCash(String driverEmail, String transactionId) {
			if (getActivity() != null) {
				final Dialogs dialogs = new Dialogs(getActivity());
				dialogs.showLoader();
				Utils.print("pay detail:" + Utils.getUserMail(getActivity())
						+ " " + getSubTotal() + " " + transactionId);
				PayViaCash payViaCash = getRestAdapter().create(
						PayViaCash.class);
				// The success path finishes the activity only when the response reports success.
				// Otherwise the user stays on the invoice with an error toast.
				payViaCash.onResponse(Utils.getUserMail(getActivity()),
						getSubTotal() + "", transactionId,
						new Callback<CommonResponse>() {
							@Override
							public void success(
									final CommonResponse commApiResponse,
									Response response) {
								if (dialogs != null && dialogs.isShowing()) {
									dialogs.dialogDismiss();
								}
								Utils.print("cash res:"
										+ commApiResponse.getMessage());
								if (commApiResponse.isType()) {
									Intent intent = new Intent(getActivity(),
											ActivityFeedback.class);
									intent.putExtra("totalAmmount", Utils
											.formatAmount(fAmmount)
											+ " " + currency);
									startActivity(intent);
									getActivity().finish();
								} else {
									Toast.makeText(
											getActivity(),
											getString(R.string.error_occured),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void failure(RetrofitError retrofitError) {
								if (dialogs != null && dialogs.isShowing()) {
									dialogs.dialogDismiss();
								}
								Utils.print("paycash:"
										+ retrofitError.getMessage());
								Toast.makeText(getActivity(),
										getString(R.string.error_occured),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}

		// The minimum price covers the first mile; each further mile is charged at the per-mile price
		private double getSubTotal() {
			// Example: minPrice 5, price 2, miles 3.5 give afterOneMile 2.5 and a subtotal of 5 +
			// 5 = 10. For miles of 1.0 or less the result is just minPrice.
			double subTotal = minPrice;
			double afterOneMile = miles - 1.0;
			if (afterOneMile > 0.0) {
				subTotal = subTotal + price * afterOneMile;
			}
			return subTotal;
		}

		@Override
		public void onResume() {
			super.onResume();
			// The flag is cleared before refetching, so each return from the add-card screen
			// triggers one reload of the card list.
			if(hasRefreshCards){
				hasRefreshCards = false;
				getCardsList();
			}
		}

		@Override
		public void onPaymentMethodNonce(String paymentMethodNonce) {
			System.out.println("Payment Nounce : " + paymentMethodNonce);
			// A nonce from Braintree tokenizing starts the server payment. A null nonce leaves the
			// loader showing.
			if (paymentMethodNonce != null) {
				paymentByNounce(paymentMethodNonce);
			}
		}
	}
}
