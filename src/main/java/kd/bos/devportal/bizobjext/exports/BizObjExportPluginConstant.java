/*
 * Constants of the export plug-in; it reads none of its own yet.
 */
package kd.bos.devportal.bizobjext.exports;

public interface BizObjExportPluginConstant {
}
