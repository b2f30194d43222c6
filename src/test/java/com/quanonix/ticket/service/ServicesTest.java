/*
 * Robolectric tests that call the service classes directly against the TestServer rule, without
 * any screen. They cover seat lock result codes, page sizes for ranks and journals, the file cache
 * for film detail and seat plans, and login with a wrong password.
 */
package com.quanonix.ticket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.model.Film;
import com.quanonix.ticket.model.SeatLock;
import com.quanonix.ticket.model.SeatPlan;
import com.quanonix.ticket.model.User;
import com.quanonix.ticket.util.FileUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void seatTakenByAnotherOrSoldIsRefused() throws Exception {
		// Result "0" means the lock was taken; 103 comes back when any asked seat is locked by
		// another user, as 1:1 is here, and 102 when a seat is sold, as 3:4 is.
		assertEquals("0", lock("buyer", "1:1").getResult());
		SeatLock other = lock("guest", "1:2|1:1");
		assertEquals("103", other.getResult());
		assertEquals("102", lock("guest", "3:4").getResult());
		// Releasing the buyer's lock on hall 101 of cinema 1 lets the other user take 1:1.
		CinemaService.phoneUnlockSeat("buyer", "1", "101");
		assertEquals("0", lock("guest", "1:1").getResult());
	}

	private SeatLock lock(String user, String seats) throws Exception {
		// The seat count is the number of "|"-separated seats, so "1:2|1:1" asks for 2.
		return CinemaService.phoneLockSeat(user, "1", seats.split("\\|").length, "1", "101", "1", "A", "F1", "1003",
				"", "", seats);
	}

	@Test
	public void pagesHoldTwentyFromTheFirstIndex() throws Exception {
		// "1;20;E" asks for 20 rows from index 1, and a full page comes back.
		assertEquals(20, TheatreDataParser.qryTheaterFilmsRank("BR;C;T", "1;20;E").getFilmTops().size());
		assertEquals("21", TheatreDataParser.qryTheaterMagazine("BI;C;T", "21;20;E").getManazineList().get(0).getIndex());
		// From index 21 only 6 journals remain, so the total is 26.
		assertEquals(6, TheatreDataParser.qryTheaterMagazine("BI;C;T", "21;20;E").getManazineList().size());
	}

	@Test
	public void detailAndSeatPlanAreCachedAndReadBack() throws Exception {
		FilmService.qryUniqueFilmSimpleDetail("F2");
		// The cache file is named by the hashCode of the film id, in the FINIXX/fileCache folder.
		File film = new File(FileUtil.getSavePath("/FINIXX/fileCache"), String.valueOf("F2".hashCode()));
		Film cached = FilmService.parserUniqueFilmSimpleDetail(FileUtil.getFileString(film));
		assertEquals("周远", cached.getDirector());
		assertEquals("128", cached.getDuration());

		CinemaService.qryCinemaSeat("1", "101", "1", "");
		// The seat plan's cache name hashes the concatenated query arguments: "1" + "101" + "1" +
		// "" gives "11011".
		File plan = new File(FileUtil.getSavePath("/FINIXX/fileCache"), String.valueOf("11011".hashCode()));
		SeatPlan seats = CinemaService.parserQryCinemaSeat(FileUtil.getFileString(plan));
		// The cached plan has two sections, and the first of them has 40 seats.
		assertEquals(2, seats.getListEffective().get(0).getListSection().size());
		assertEquals(40, seats.getListEffective().get(0).getListSection().get(0).getListSeat().size());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		User user = UserService.login("buyer", "wrong");
		// A wrong password gives result code 201 with the error message; the right one returns the
		// named user.
		assertEquals("201", user.getResult());
		assertEquals("用户名或密码错误", user.getMessage());
		assertTrue(UserService.login("buyer", "123456").getUserName().equals("buyer"));
	}
}
