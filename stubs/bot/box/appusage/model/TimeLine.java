// Stand-in for the bot.box.appusage library (not served by any registry): the app only names this type.
package bot.box.appusage.model;

public class TimeLine {
}
