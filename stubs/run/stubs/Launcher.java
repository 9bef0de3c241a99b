// Stand-in for the device and its launcher (the host's part, under Robolectric): starts the
// exchanges' replacement on a price file (-Dprices, default stubs/prices.txt), launches
// ArbitrageCurrencyTable, waits for its table, prints the rows (pair, rate1, rate2) and the update
// time, and saves a screenshot of the screen as a PNG (-Dscreenshot, default target/screenshot.png).
// Run with: mvn -q test -Dtest=Launcher
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.arbitrage.ArbitrageCurrencyTable;
import com.lanrevo.android.currencytable.crypto.source.model.RateElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		String prices = new String(Files.readAllBytes(Paths.get(System.getProperty("prices", "stubs/prices.txt"))), "UTF-8");
		ExchangeServer exchanges = ExchangeServer.start(prices);
		ArbitrageCurrencyTable table = Robolectric.buildActivity(ArbitrageCurrencyTable.class).setup().get();
		TextView updateTime = table.findViewById(R.id.update_time);
		for (int i = 0; i < 1200 && updateTime.getText().length() == 0; i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		ListAdapter rows = ((ListView) table.findViewById(R.id.list)).getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			RateElement row = (RateElement) rows.getItem(i);
			if (row != null) System.out.printf("%-12s %14s %12s%n", row.currency, row.rate1, row.rate2);
		}
		System.out.println("update time: " + updateTime.getText());

		View screen = table.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String file = System.getProperty("screenshot", "target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
		exchanges.stop();
	}
}
