// Stand-in host: boots the mod on the engine stand-in and reads typed commands.
package standin;

public class Host {
    public static void main(String[] args) {
    }
}
