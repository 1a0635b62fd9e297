package co.valvilio.core.log;

public interface ILogger
{
	void setTag(String tag);

	int currentLevel();

	void v(String format, Object... args);

	void d(String format, Object... args);

	void i(String format, Object... args);

	void w(String format, Object... args);

	void e(String format, Object... args);

	void e(Throwable e);

	void e(Throwable e, String format, Object... args);

	void s(String format, Object... args);

	void x(String format, Object... args);

	void error(String format, Object... args);

	void user(String format, Object... args);

	String getLogLine();
}
