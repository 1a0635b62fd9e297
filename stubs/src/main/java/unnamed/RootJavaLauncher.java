/* Stand-in for libRootJava's launcher (not served): the shell line that starts a class of the app with app_process. */
package unnamed;

public class RootJavaLauncher {
    public static String getLaunchCommand(String codePath, String className, String appProcess, boolean is64Bit,
                                          String[] arguments, String niceName) {
        StringBuilder command = new StringBuilder();
        if (is64Bit) {
            command.append("NO_ADDR_COMPAT_LAYOUT_FIXUP=1 ");
        }
        command.append("CLASSPATH=").append(codePath).append(' ')
                .append(appProcess).append(" /system/bin");
        if (niceName != null) {
            command.append(" --nice-name=").append(niceName);
        }
        command.append(' ').append(className);
        if (arguments != null) {
            for (String argument : arguments) {
                command.append(' ').append(argument);
            }
        }
        return command.toString();
    }
}
