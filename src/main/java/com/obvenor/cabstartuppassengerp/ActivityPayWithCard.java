/*
 * Hosts a fragment that shows the passenger's saved payment cards and lets them scan a new card
 * with card.io, upload it encrypted, mark a card as default, or delete one. An int extra under
 * KEY_FOLLOW tells both the activity and the fragment where the screen was opened from; this
 * decides whether back works and whether the skip button shows. The fragment loads the card list
 * from the server into a list it shares with the adapter. Adding a card triggers a full reload,
 * while deleting removes a row by its remembered position. defaultCardValue is recomputed after
 * every load or delete and is sent with the next add.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.AddUserCard;
import com.obvenor.network.request.DeleteUserCard;
import com.obvenor.network.request.GetCardList;
import com.obvenor.network.request.UpdateUserCard;
import com.obvenor.network.response.CardList;
import com.obvenor.network.response.CommonResponse;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Utils;
import com.obvenor.widgets.FontTextView;
import com.braintreepayments.api.Braintree;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityPayWithCard extends AppCompatActivity {


    /**
     * Origin codes that callers put under KEY_FOLLOW. When the extra is missing, the signup code
     * is assumed.
     */
    public static final int KEY_FROM_SIGNUP = 1;
    public static final int KEY_FROM_DRAWER = 2;
    public static final int KEY_FROM_INVOICE = 3;

    /**
     * Intent extra key that carries one of the KEY_FROM_ codes. Both the activity and its fragment
     * read it from the same launching intent.
     */
    public static final String KEY_FOLLOW = "hyjutyhhh";
    /**
     * Defaults to signup, so a launch without the extra behaves like the signup flow: back is
     * disabled and skip is shown.
     */
    private int fromWhere = KEY_FROM_SIGNUP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_with_card);
        Intent i = getIntent();
        if (i != null) {
            fromWhere = i.getIntExtra(KEY_FOLLOW, KEY_FROM_SIGNUP);
        }

        // Add the fragment only on a fresh start. After recreation the FragmentManager restores
        // the existing one, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager manager=getSupportFragmentManager();
            manager.beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();

        }
    }

    @Override
    public void onBackPressed() {
        // In the signup flow back is swallowed, so the user can leave only by adding a card or
        // pressing skip, which opens the map screen and finishes this one.
        if (fromWhere != KEY_FROM_SIGNUP) {
            super.onBackPressed();
        }
    }

    public static class PlaceholderFragment extends BaseFragment {
        private Button addCardBtn, skipBtn;
        /**
         * The rule behind this value: it is 1 only while the loaded list is empty, so the first
         * card added becomes the default and later ones do not.
         */
        private int defaultCardValue = 1; // 1 = default , 0 = non default
        private static final int MY_SCAN_REQUEST_CODE = 12456;
        private Braintree mBraintree;
        private String clientToken;
        /**
         * The fragment's own copy of the origin code, read from the host activity's intent in
         * onCreate because no fragment arguments are used.
         */
        private int fromWhere = KEY_FROM_SIGNUP;
        private TextView actionBarTitle;
        private Dialogs mDialogs;
        private ListView list;
        /**
         * Index of the row chosen for deletion, read back in the delete callback. It is a single
         * field, so a second delete started before the first returns overwrites it.
         */
        private int cardPosition;
        /**
         * The same list instance is handed to CardAdapter, so changing it and calling
         * notifyDataSetChanged is what refreshes the screen.
         */
        private List<CardData> data;
        private CardAdapter adapter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent i = getActivity().getIntent();
            if (i != null) {
                fromWhere = i.getIntExtra(KEY_FOLLOW, KEY_FROM_SIGNUP);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_activity_pay_with_card, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Order matters: views must be looked up before listeners attach to them, and the
            // adapter must be set before getCardsList, whose callback changes data and notifies
            // the adapter.
            initializeViews(view);
            setListeners();
            mDialogs = new Dialogs(getActivity());
            data = new ArrayList<>();
            adapter = new CardAdapter(data, getActivity());
            list.setAdapter(adapter);
            getCardsList();
        }

        private void setListeners() {
            addCardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onScanPress();
                }
            });
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActivityNearDriverMap.class));
                    getActivity().finish();
                }
            });
            // A long press opens a three-button dialog (set default, delete, cancel), with each
            // button bound to the pressed position.
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    final Dialogs cardOptions = new Dialogs(getActivity());
                    cardOptions.showCardOptionDialog(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             if (cardOptions != null && cardOptions.isShowing()) {
                                                                 cardOptions.dialogDismiss();
                                                             }
                                                             // Ids are converted to strings by concatenation
                                                             // before being sent. The dialog is dismissed first
                                                             // so the loader from updateUserCard is not hidden
                                                             // behind it.
                                                             updateUserCard(data.get(position).getCardId() + "", data.get(position).getCardNo() + "");
                                                         }
                                                     },

                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cardOptions != null && cardOptions.isShowing()) {
                                        cardOptions.dialogDismiss();
                                    }

                                    // remember which row to drop once the server confirms
                                    cardPosition = position;
                                    deleteUserCard(data.get(position).getCardId() + "", data.get(position).getUserId() + "");
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cardOptions != null && cardOptions.isShowing()) {
                                        cardOptions.dialogDismiss();
                                    }
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            });
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }

        /**
         * Sends the card with flag "1" to make it the default. The response only produces a toast;
         * the local list is not reloaded, so rows keep their earlier state until the next
         * getCardsList.
         */
        private void updateUserCard(String cardId, String cardNo) {
            final Dialogs updateCardLoader = new Dialogs(getActivity());
            updateCardLoader.showLoader();
            UpdateUserCard updateRequest = getRestAdapter().create(UpdateUserCard.class);
            updateRequest.updateCard(Utils.getUserMail(getActivity()), cardId, cardNo, "1",
                    new Callback<CommonResponse>() {
                        @Override
                        public void success(CommonResponse commonResponse, Response response) {
                            // The request may finish after the fragment is detached. getActivity
                            // is then null, and Toast or getString would fail, so the callback
                            // returns early.
                            if (getActivity() == null) {
                                return;
                            }

                            if (updateCardLoader != null && updateCardLoader.isShowing()) {
                                updateCardLoader.dialogDismiss();
                            }
                            // Both branches show the server's message; isType only separates
                            // success from refusal, and the user sees the same toast either way.
                            if (commonResponse.isType()) {
                                Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (updateCardLoader != null && updateCardLoader.isShowing()) {
                                updateCardLoader.dialogDismiss();
                            }
                            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                        }
                    });

        }

        private void initializeViews(View v) {
            actionBarTitle = (TextView) v.findViewById(R.id.action_bar_tv);
            addCardBtn = (Button) v.findViewById(R.id.pay_with_card_add_btn);
            skipBtn = (Button) v.findViewById(R.id.pay_with_card_skip_btn);
            list = (ListView) v.findViewById(R.id.list);
            actionBarTitle.setText("Pay with Credit Card");
            // Skip is offered only during signup. INVISIBLE rather than GONE keeps its space in
            // the layout.
            if (fromWhere == KEY_FROM_SIGNUP) {
                skipBtn.setVisibility(View.VISIBLE);
            } else {
                skipBtn.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Starts the card.io scanner, requiring expiry and CVV but not a postal code. The result
         * comes back in onActivityResult under MY_SCAN_REQUEST_CODE.
         */
        public void onScanPress() {
            Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
            // customize these values to suit your needs.
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == MY_SCAN_REQUEST_CODE) {
                // A result without EXTRA_SCAN_RESULT, such as the user backing out, is treated as
                // a cancelled scan.
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    // Packs the card number, expiry month, expiry year and card type into JSON.
                    // The CVV asked for by the scanner is not put into this object.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cardNum", scanResult.cardNumber);
                        json.put("expMn", scanResult.expiryMonth);
                        json.put("expYr", scanResult.expiryYear);
                        json.put("type", scanResult.getCardType());
                        // The whole JSON string is passed through Utils.encrypt256 before upload.
                        // CardAdapter later runs getCardNo through Utils.decrypt256, so card
                        // numbers travel in this encrypted form.
                        String s = Utils.encrypt256(json.toString());
                        addCardToServer(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.scan_cancel), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Deletes the card on the server. The local row at cardPosition is removed only after the
         * server confirms, so a failed call leaves the list unchanged.
         */
        private void deleteUserCard(String cardId, String userId) {
            final Dialogs deleteLoader = new Dialogs(getActivity());
            deleteLoader.showLoader();
            DeleteUserCard deleteRequest = getRestAdapter().create(DeleteUserCard.class);
            deleteRequest.deleteCard(
                    Utils.getUserMail(getActivity()),
                    cardId, new Callback<CommonResponse>() {
                        @Override
                        public void success(CommonResponse commonResponse, Response response) {
                            if (getActivity() == null) {
                                return;
                            }

                            if (commonResponse.isType()) {
                                Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                // Removes by index, not by card id, relying on cardPosition still
                                // matching the row that was pressed.
                                data.remove(cardPosition);
                                // If the last card was just removed, this becomes 1 so the next
                                // card added is the default; otherwise it stays 0.
                                defaultCardValue = data.isEmpty() ? 1 : 0;
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                            }
                            // Here the loader closes after the list is updated, whereas the update
                            // call closes it before showing its toast.
                            if (deleteLoader != null && deleteLoader.isShowing()) {
                                deleteLoader.dialogDismiss();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (deleteLoader != null && deleteLoader.isShowing()) {
                                deleteLoader.dialogDismiss();
                            }
                            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                        }
                    });

        }

        /**
         * Fetches the user's cards into the shared list. It reuses the fragment-wide loader and
         * shows it only when it is not already visible, so an overlapping call does not open it
         * twice.
         */
        private void getCardsList() {
            if (mDialogs != null && !mDialogs.isShowing()) {
                mDialogs.showLoader();
            }


            GetCardList listRequest = getRestAdapter().create(GetCardList.class);
            listRequest.getList(
                    Utils.getUserMail(getActivity()), new Callback<CardList>() {
                        @Override
                        public void success(CardList cardList, Response response) {
                            if (getActivity() == null) {
                                return;
                            }
                            // When the server reports failure or sends no data, the current list
                            // is left as it is, but the loader is still dismissed below.
                            if (cardList.isType()) {
                                if (cardList.getData() != null) {
                                    System.out.println("CARD LIST success:" + cardList.getData().size());
                                    // The list is emptied in place instead of being replaced,
                                    // because CardAdapter holds this exact instance and would keep
                                    // showing the old list otherwise.
                                    if (data == null || data.size() == 0) {
                                    } else {
                                        data.clear();
                                    }
                                    data.addAll(cardList.getData());
                                    boolean defaultFound = false;
                                    // Checks every card for the default flag only to warn the
                                    // user. For example, three cards with none flagged produce the
                                    // long no-default toast, while the list is still shown.
                                    for (int i = 0; i < cardList.getData().size(); i++) {
                                        if (cardList.getData().get(i).isDefault()) {
                                            defaultFound = true;
                                            Utils.print("default card Found: " + defaultFound);
                                        }
                                    }
                                    if (defaultFound) {

                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.no_default_card_found), Toast.LENGTH_LONG).show();
                                    }

                                    // A reload with two cards sets 0, so the next scanned card is
                                    // added as non-default; an empty reload sets 1.
                                    defaultCardValue = data.isEmpty() ? 1 : 0;
                                    adapter.notifyDataSetChanged();

                                }
                            }
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                        }

                        // Unlike the other callbacks, this one does not check getActivity. It only
                        // closes the loader and logs, and shows no toast.
                        @Override
                        public void failure(RetrofitError error) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            System.out.println("CARD LIST Error:" + error.getMessage());
                        }
                    });

        }

        /**
         * Uploads the encrypted card together with defaultCardValue as "1" or "0". On success the
         * whole list is reloaded instead of inserting a row, so ids and default flags come from
         * the server.
         */
        private void addCardToServer(String encryptedCard) {
            if (mDialogs != null && !mDialogs.isShowing()) {
                mDialogs.showLoader();
            }

            AddUserCard apiCall = getRestAdapter().create(AddUserCard.class);
            apiCall.addCardRequest(
                    Utils.getUserMail(getActivity()),
                    encryptedCard, defaultCardValue + "",
                    new Callback<CommonResponse>() {
                        @Override
                        public void success(CommonResponse commonResponse, Response response) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            if (commonResponse.isType()) {
                                // The loader was just dismissed, so getCardsList shows it again
                                // for the reload.
                                getCardsList();
                                Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            System.out.println("ADD CARD :" + error.getMessage());
                            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * Read-only view over the list the fragment changes. It holds the same list, not a copy,
         * so it sees every change once notified.
         */
        public static class CardAdapter extends BaseAdapter {
            private List<CardData> data;
            private Context mcContext;

            public CardAdapter(List<CardData> data, Context context) {
                this.data = data;
                this.mcContext = context;
            }

            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public CardData getItem(int i) {
                return data.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Every row reports id 0, so the id passed to the long-click listener carries no
                // information; callers use the position instead.
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ViewHolder holder;
                // Rows are recycled: a new row is inflated only when no old view is offered, and
                // the ViewHolder stored in its tag saves repeated findViewById calls.
                if (view == null) {
                    view = LayoutInflater.from(mcContext).inflate(R.layout.list_item_cards, parent, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // The stored card number is decrypted on every bind. Its plain form picks the
                // brand image through Utils.getImageCardNo and is shown formatted by
                // Utils.formatCardNo.
                String cardNo = Utils.decrypt256(data.get(position).getCardNo());
                holder.image.setImageBitmap(Utils.getImageCardNo(mcContext, cardNo));
                holder.cardNo.setText(Utils.formatCardNo(cardNo));
                return view;
            }

            /**
             * Caches the image and text views of one row; created once per inflated view and
             * reused while the row is recycled.
             */
            public static class ViewHolder {
                private ImageView image;
                private FontTextView cardNo;

                public ViewHolder(View mView) {
                    image = (ImageView) mView.findViewById(R.id.card_no);
                    cardNo = (FontTextView) mView.findViewById(R.id.text1);
                }
            }
        }
    }
}
