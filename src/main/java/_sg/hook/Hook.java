/*
 * Base for Pine hooks: subclasses override the no-op beforeHook and afterHook, and an Unhooker
 * built from a HookRecord detaches the enclosing hook under the record's lock.
 */
package _sg.hook;

import top.canyie.pine.Pine;

public abstract class Hook {
    public void beforeHook(Pine.b callFrame) throws IllegalAccessException,
            NoSuchFieldException {
    }

    public void afterHook(Pine.b callFrame) {
    }


    public class Unhooker{

        public final Pine.HookRecord hookRecord;
        public Unhooker(Pine.HookRecord record){
            hookRecord = record;
        }
        public void unhook(){
            // Drop this hook from the record's registered callbacks.
            synchronized (hookRecord) {
                hookRecord.f.remove(Hook.this);
            }
        }
    }
}
