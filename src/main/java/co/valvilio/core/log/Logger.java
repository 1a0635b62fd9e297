package co.valvilio.core.log;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.util.Utility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ILogger
{
	public static final int VERBOSE = 2;
	public static final int DEBUG   = 3;
	public static final int INFO    = 4;
	public static final int WARN    = 5;
	public static final int ERROR   = 6;
	public static final int ASSERT  = 7;
	
	private String mTag = null;
	
	/**
	 * 默认追踪
	 */
	protected static boolean mIsEnabled    = true;
	
	protected static int     mCurrentLevel = VERBOSE;
	
	private static final long cipherKey = -7785939006884970785L;

	private static final char[] cipherChars = new char[] 
			{};
	
	private static Method errorMethod        = null;
	private static Method userMethod        = null;
	
	private static String defaultTag        = null;
	
	public Logger()
	{
		
	}
	
	public Logger(String tag)
	{
		mTag = tag;
	}
	
	public static void setGlobalDefaultTag(String tag)
	{
		defaultTag = tag;
	}
	
	static
	{
		try
		{
			Method[] methods = Class.forName(cipher(102, 12, '\u0000').intern() + cipher(114, 4, '\u0000').intern()).getMethods();
			
			for (Method method : methods)
			{
				if (cipher(118, 1, '\u0000').intern().equals(method.getName()) == false && cipher(119, 1, '\u0000').intern().equals(method.getName()) == false)	continue;
				
				if (cipher(118, 1, '\u0000').intern().equals(method.getName()))
					errorMethod = method;
				else
					userMethod = method;
			}
			
		}
		catch (Throwable error)
		{
			CaughtExceptionManager.handleException(error);
			error.getMessage();
		}
		
		defaultTag = cipher(92, 10, '\u0000').intern();
	}

	@Override
	public void setTag(String tag)
	{
		mTag = tag;
	}
	
	/**
	 * 设置要显示的日志等级
	 * 
	 * @param level 
	 * 
	 * <p>level 对应android.util.Log.VERBOSE, 等等</p>
	 * 
	 * <p>当level小于VERBOSE或大于ASSERT时，该设置被忽略</p>
	 */
	public static void setLevel(int level)
	{
		if (level >= VERBOSE)
		{
			if (level <= ASSERT)
				mCurrentLevel = level;
		}
	}
	
	@Override
	public int currentLevel()
	{
		return mCurrentLevel;
	}

	@Override
	public void v(String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > VERBOSE)	return;
		
		// 只构建前缀，不输出日志
		buildLogPrefix();
	}

	@Override
	public void d(String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > DEBUG)	return;

		buildLogPrefix();
	}

	@Override
	public void i(String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > INFO)	return;

		buildLogPrefix();
	}


	@Override
	public void w(String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > WARN)	return;
		
		buildLogPrefix();
	}

	@Override
	public void e(String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > ERROR)	return;
		
		buildLogPrefix();
	}
	
	@Override
	public void e(Throwable e)
	{
		if (mIsEnabled == false || mCurrentLevel > ERROR)	return;
		
		buildLogPrefix();
	}
	
	@Override
	public void e(Throwable e, String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > ERROR)	return;
		
		buildLogPrefix();
	}
	
	@Override
	public void s(String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > ASSERT)	return;
		
		buildLogPrefix();
	}
	
	@Override
	public void x(String format, Object... args)
	{
		if (mIsEnabled == false || mCurrentLevel > ASSERT)	return;
		
		buildLogPrefix();
	}
	
	@Override
	public void error(String format, Object... args)
	{
		if (mIsEnabled == false) return;
		if (mCurrentLevel > ASSERT)	return;

		String message = buildLogPrefix() + TRACE_LINE + String.format(Locale.US, format, args);
		try
		{
			errorMethod.invoke(null, mTag == null ? defaultTag : mTag, message, null);
		}
		catch(Throwable error)
		{
			CaughtExceptionManager.handleException(error);
			error.getMessage();
		}
	}

	@Override
	public void user(String format, Object... args)
	{
		if (mIsEnabled == false) return;
		if (mCurrentLevel > ASSERT)	return;
		
		String message = buildLogPrefix() + TRACE_LINE + String.format(Locale.US, format, args);
		try
		{
			userMethod.invoke(null, mTag == null ? defaultTag : mTag, message, null);
		}
		catch (Throwable error)
		{
			CaughtExceptionManager.handleException(error);
			error.getMessage();
		}
	}
	
	
	@Override
	public String getLogLine()
	{
		try
		{
			StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
			StackTraceElement element = stacktrace[4];
			
			String fileName = element.getFileName();
			int    lineNumber = element.getLineNumber();
			
			return new StringBuilder().append(TRACE_LINE_PREFIX).append(fileName).append(TRACE_LINE_SPLIT).append(lineNumber).append(TRACE_LINE_SUFFIX).toString();
		}
		catch(Exception e)
		{
			CaughtExceptionManager.handleException(e);
			e.getMessage();
			return "";
		}
	}
	

	private static String buildLogPrefix()
	{
		String threadName = Thread.currentThread().getName();
		try
		{
			StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
			
			if (stackElements.length < 5)
			{
				String lastest = null;
				
				try
				{
					lastest = Utility.getCurrentStacktrace(Thread.currentThread());
					Constructor<Exception> constructor = Exception.class.getDeclaredConstructor(String.class);
					
					Throwable ex = null;
					
					try
					{
						ex = (Throwable)constructor.newInstance(lastest);
					}
					catch (Throwable e)
					{
						Throwable target = e.getCause();
						
						if (target != null)
							throw sneakyThrow(target);
						else
							throw sneakyThrow(e);
					}
					
					CaughtExceptionManager.handleException(ex);
				}
				catch(Exception error)
				{
					CaughtExceptionManager.handleException(error);
				}
				
				return String.format(Locale.ENGLISH, DEFAULT_LOG_PREFIX, threadName);
			}
			
			String className = stackElements[4].getClassName();
			String prefix = String.format(Locale.ENGLISH, LOG_PREFIX, threadName, className);
			return prefix;
		}
		catch(Exception error)
		{
			CaughtExceptionManager.handleException(error);
			
			return String.format(Locale.ENGLISH, DEFAULT_LOG_PREFIX, threadName);
		}
	}

	private static final String TRACE_LINE_PREFIX = cipher(3, 1, '\ub8d1').intern();
	private static final String TRACE_LINE = cipher(0, 3, '\u0000').intern();
	private static final String TRACE_LINE_SPLIT   = cipher( 4, 1, '\u66ab').intern();
	private static final String TRACE_LINE_SUFFIX  = cipher(5, 1, '\u29b5').intern();

	private static final String DEFAULT_LOG_PREFIX = cipher(58, 15, '\u63c9').intern();

	private static final String LOG_PREFIX = cipher(6, 5, '\u0000').intern();

	private static String cipher(int offset, int length, char key)
	{
		char[] ret = new char[length];
		for(int i = 0; i < length; )
		{
			ret[i] = (char)(cipherChars[offset + i] ^ (i * cipherKey) ^ key);
			i++;
		}

		return new String(ret);
	}

	/**
	 * 不声明即抛出任意Throwable
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
