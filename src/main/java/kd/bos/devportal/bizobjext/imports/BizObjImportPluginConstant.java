/*
 * Constants of the import plug-in; it reads none of its own yet.
 */
package kd.bos.devportal.bizobjext.imports;

public interface BizObjImportPluginConstant {
}
