/*
 * Shows one gift card taken from the "giftcard" argument. onViewCreated fills the description, the
 * balance and the barcode at once, then sends a statements request whose closure is this fragment,
 * so exec later fills the transaction list. giftCard must be set first in onViewCreated, since
 * showBarcode, the tap handler and onPrepareData all read it. The request task is kept in a field
 * so exec can read its error flag and its result.
 */
package re.touchwa.king.fragment.sliderfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.adapter.TransactionsAdapter;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.dialog.GiftCardDetailDialog;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.GiftCard;
import re.touchwa.king.model.Request;
import re.touchwa.king.model.Transaction;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.BarcodeGenerator;
import re.touchwa.king.util.SessionManager;

/**
 * One gift card: its description, balance and barcode, and below them its transactions from
 * LoyaltyApp_GetGiftAccountStatements. A tap on the card opens it large in GiftCardDetailDialog.
 * The card comes in the arguments under "giftcard".
 */
public class SliderGiftCardFragment extends TWRMainFragment implements Closure {

    /**
     * Set only in onViewCreated, from the arguments, and read by every later step.
     */
    private GiftCard giftCard;
    private ListView transactionsList;
    /**
     * Kept so exec can read mError and finalValue from the task that called it back.
     */
    private TWRAsyncTask asyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider_giftcard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument must be present: a null card fails at the first getter below.
        giftCard = (GiftCard) getArguments().getSerializable("giftcard");

        TextView description = view.findViewById(R.id.giftDescription);
        TextView balance = view.findViewById(R.id.giftBalance);
        description.setText(giftCard.getDescription());
        // The balance stays the text GiftCard holds; with balance "25.00" and currency "EUR",
        // these two strings fill the two slots of GIFT_balance.
        balance.setText(getString(R.string.GIFT_balance, String.valueOf(giftCard.getBalance()), giftCard.getCurrency()));
        // The image view is passed in rather than stored, since only showBarcode draws into it.
        showBarcode((ImageView) view.findViewById(R.id.giftBarcode));

        view.findViewById(R.id.giftCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftCardDetailDialog dialog = new GiftCardDetailDialog();
                dialog.setmContext(getActivity());
                dialog.setParentActivity(getActivity());
                // The dialog gets the same card object this page shows.
                dialog.setGiftCard(giftCard);
                dialog.show(getChildFragmentManager(), "GIFT");
            }
        });

        // Stored before onPrepareData, because exec sets this list's adapter once the request
        // ends.
        transactionsList = view.findViewById(R.id.transactionsList);
        onPrepareData();
    }

    /**
     * The card's own barcode type picks the format; QR codes are drawn square, other formats at 30%
     * of their width. If the type or the encoding fails, the image stays empty.
     */
    private void showBarcode(ImageView image) {
        // Defaults used when the type lookup gives null or throws: no format, so the non-QR
        // height, and type -1 for the encoder.
        BarcodeFormat barcodeFormat = null;
        int barcodeType = -1;
        try {
            // The format is read from utils only when this lookup returns a value, and right after
            // it.
            Object type = utils.getBarcodeType(giftCard.getBarcodeType());
            if (type != null) {
                barcodeFormat = utils.getBarcodeFormat();
                barcodeType = (Integer) type;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // For a 1080 px wide screen, a QR code is drawn 1080 by 1080, any other format 1080 by
        // 324.
        int height = barcodeFormat == BarcodeFormat.QR_CODE ? width : (int) (width * 0.3);
        try {
            // Any exception from the encoder is printed, and the image keeps no bitmap.
            image.setImageBitmap(BarcodeGenerator.getInstance(getActivity()).encodeAsBitmap(giftCard.getBarcode(), barcodeType, width, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters are the user token, then the card's code.
     */
    private void onPrepareData() {
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        params.add(giftCard.getCode());
        requests.add(new Request("LoyaltyApp_GetGiftAccountStatements", params));
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) {
        // On error the list stays empty.
        if (!asyncTask.mError) {
            // The result is cast unchecked to a list of transactions, and a new adapter replaces
            // the list's content.
            transactionsList.setAdapter(new TransactionsAdapter(getActivity(),
                    (ArrayList<Transaction>) asyncTask.finalValue, utils, setupTextColor));
        }
    }
}
