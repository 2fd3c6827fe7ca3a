public class MakeLng { public static void main(String[] a) throws Exception { new java.io.File(a[0]).getParentFile().mkdirs(); new java.io.FileOutputStream(a[0]).close(); } }
