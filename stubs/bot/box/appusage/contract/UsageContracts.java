// Stand-in for the bot.box.appusage library (not served by any registry): the callback contract the app's screens implement.
package bot.box.appusage.contract;

import java.util.List;

import bot.box.appusage.model.AppData;

public final class UsageContracts {

    private UsageContracts() {
    }

    /**
     * Receives the result of {@link bot.box.appusage.handler.Monitor#fetchFor(int)}.
     */
    public interface View {
        void showProgress();

        void hideProgress();

        void getUsageData(List<AppData> usageData, long totalUsage, int count);
    }
}
