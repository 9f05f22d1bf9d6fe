/*
 * Device stand-in, build tool: copies Robolectric's android-all jar and adds the methods that the
 * terminal's own framework has beyond Android (PowerManager.setAccModeAutoPowerOff(boolean),
 * PowerManager.powerDeviceOff(), Camera.setInputOfVideo(int)), each doing nothing. The copy is
 * what the terminal app compiles against and what Robolectric runs it on.
 *
 * Arguments: ANDROID_ALL_JAR OUTPUT_JAR (kept when it is newer than the input)
 */
package standin;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

public class DeviceFramework {
    private static final Map<String, String[]> ADDED = Map.of(
            "android/os/PowerManager.class", new String[] {"setAccModeAutoPowerOff", "(Z)V", "powerDeviceOff", "()V"},
            "android/hardware/Camera.class", new String[] {"setInputOfVideo", "(I)V"});

    public static void main(String[] args) throws IOException {
        File out = new File(args[1]);
        if (out.lastModified() > new File(args[0]).lastModified()) {
            return;
        }
        out.getParentFile().mkdirs();
        try (JarFile in = new JarFile(args[0]); JarOutputStream jar = new JarOutputStream(new FileOutputStream(out))) {
            for (Enumeration<JarEntry> entries = in.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                String[] methods = ADDED.get(entry.getName());
                jar.putNextEntry(new JarEntry(entry.getName()));
                jar.write(methods == null ? bytes : addMethods(bytes, methods));
                jar.closeEntry();
            }
        }
    }

    private static byte[] addMethods(byte[] bytes, String[] methods) {
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                for (int i = 0; i < methods.length; i += 2) {
                    MethodVisitor method = super.visitMethod(Opcodes.ACC_PUBLIC, methods[i], methods[i + 1], null, null);
                    method.visitCode();
                    method.visitInsn(Opcodes.RETURN);
                    method.visitMaxs(0, 2);
                    method.visitEnd();
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }
}
