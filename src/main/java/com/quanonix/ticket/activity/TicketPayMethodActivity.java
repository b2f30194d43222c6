/*
 * Shows an order summary built from the intent extras and pays for it in a background task. The
 * task locks the seats on the server, then runs BillingService.pay, then confirms the order with
 * phonePayOrder. Each step runs only if the previous one succeeded. On a confirmed payment it
 * returns RESULT_OK to its caller.
 */
package com.quanonix.ticket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.BillingService;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.common.AppMessage;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.Message;
import com.quanonix.ticket.model.Seat;
import com.quanonix.ticket.model.SeatLock;
import com.quanonix.ticket.model.Section;
import com.quanonix.ticket.model.Show;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncTaskEx;

import java.math.BigDecimal;
import java.util.List;

/**
 * 类说明：订单支付：锁定座位，支付成功后座位成为已售，返回RESULT_OK
 */
public class TicketPayMethodActivity extends BaseActivity implements View.OnClickListener {
	private Button back, pay;
	private String orderNo, seatIds, amount;
	private Cinema cinemaObject;
	private Show showObject;
	private Section selectSection;
	private List<Seat> seats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_pay);
		orderNo = getIntent().getStringExtra("orderNo");
		cinemaObject = (Cinema) getIntent().getSerializableExtra("cinemaObject");
		showObject = (Show) getIntent().getSerializableExtra("showObject");
		selectSection = (Section) getIntent().getSerializableExtra("selectSection");
		// Only the seats from the "lockSeats" extra are used; the rest of the SeatLock is ignored.
		seats = ((SeatLock) getIntent().getSerializableExtra("lockSeats")).getSeatList();

		StringBuilder seatText = new StringBuilder();
		for (Seat seat : seats) {
			// seatIds joins "row:column" pairs with "|". For example, seats 5/7 and 5/8 give
			// "5:7|5:8". The first seat has no leading bar because seatIds starts as null.
			seatIds = (seatIds == null ? "" : seatIds + "|") + seat.getRowId() + ":" + seat.getColumnId();
			seatText.append(seat.getRowId()).append("排").append(seat.getColumnId()).append("座 ");
		}
		// The total is the section price times the seat count in BigDecimal. For example, a price
		// of 35.5 and two seats give "71.0".
		amount = new BigDecimal(selectSection.getPrice()).multiply(new BigDecimal(seats.size())).toString();
		((TextView) findViewById(R.id.headerName)).setText("订单支付");
		((TextView) findViewById(R.id.payOrderInfo)).setText("订单号：" + orderNo + "\n" + showObject.getFilm().getName()
				+ "\n" + AndroidUtil.getShowDateTime(showObject) + "\n" + cinemaObject.getName() + "  " + showObject.getHallName()
				+ "  " + selectSection.getSectionName() + "\n" + seatText + "\n共" + amount + "元");
		back = (Button) findViewById(R.id.headerBack);
		pay = (Button) findViewById(R.id.payButton);
		back.setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == pay) {
			// A login user must exist in SessionManager when pay is pressed; getUserName is called
			// on it directly.
			final String userName = SessionManager.getLoginUser().getUserName();
			new AsyncTaskEx<Void, Void, Message>(this, false) {
				@Override
				protected void onPreExecute() {
					AndroidUtil.ShowLoadingDialog(TicketPayMethodActivity.this, "正在支付...", false);
				}

				/**
				 * null表示未支付
				 */
				@Override
				protected Message doInBackground(Void... params) throws Exception {
					// The seat count, the ids of the cinema, hall, section, film and show, and the
					// seatIds string must all describe the same order.
					SeatLock lock = CinemaService.phoneLockSeat(userName, orderNo, seats.size(), cinemaObject.getId(),
							cinemaObject.getLinkId(), showObject.getHallId(), selectSection.getSectionId(),
							showObject.getFilm().getId(), showObject.getShowSeqNo(), showObject.getDate(),
							showObject.getTime(), seatIds);
					if (!"0".equals(lock.getResult())) {
						// The message carries AppMessage's text for the code. For example, code
						// "102" reads as seats already sold.
						throw new Exception("座位锁定失败，" + AppMessage.getAppMessage(lock.getResult()));
					}
					if (!BillingService.pay(orderNo, amount)) {
						// A null result tells onPostExecute the payment was not completed, which
						// is distinct from a server reply.
						return null;
					}
					return CinemaService.phonePayOrder(userName, orderNo);
				}

				@Override
				protected void onCancelled(Exception e) {
					AndroidUtil.cancellLoadingDialog();
					AndroidUtil.showToast(TicketPayMethodActivity.this, e.getMessage());
				}

				@Override
				protected void onPostExecute(Message result) {
					AndroidUtil.cancellLoadingDialog();
					if (result == null) {
						AndroidUtil.showToast(TicketPayMethodActivity.this, "支付未完成，请重新支付！");
					} else if ("0".equals(result.getResult())) {
						AndroidUtil.showToast(TicketPayMethodActivity.this, "支付成功！");
						setResult(RESULT_OK);
						finish();
					} else {
						AndroidUtil.showToast(TicketPayMethodActivity.this, result.getMessage());
					}
				}
			}.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.TicketPayMethodActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.TicketPayMethodActivity");
		MobclickAgent.onPause(this);
	}
}
