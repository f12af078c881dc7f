// Stands in for the host platform: the base of mobile list plug-ins.
package kd.bos.list.plugin;

public abstract class AbstractMobListPlugin extends AbstractListPlugin {
}
