// Stand-in for Anuke's Arc UI framework (not served by Maven Central): action factory, written from how ArcTools calls it.
package arc.scene.actions;

import arc.math.Interp;
import arc.scene.Action;
import arc.scene.Element;

public final class Actions {
    private Actions() {
    }

    /** Interpolates from the value at its first act to the end value over the duration. */
    private abstract static class Temporal extends Action {
        final float duration;
        final Interp interp;
        float time;
        boolean began;

        Temporal(float duration, Interp interp) {
            this.duration = duration;
            this.interp = interp == null ? Interp.linear : interp;
        }

        @Override
        public boolean act(float delta) {
            if (target == null) return true;
            if (!began) {
                began = true;
                begin(target);
            }
            // Unlike Arc's temporal actions, which return at once after they complete, each later
            // act here adds delta again and reapplies the end value.
            time += delta;
            boolean done = time >= duration;
            update(target, interp.apply(done ? 1f : time / duration));
            return done;
        }

        abstract void begin(Element target);

        abstract void update(Element target, float progress);
    }

    /**
     * Each factory here builds a new action, whereas Arc takes its actions from a pool.
     */
    public static Action alpha(float alpha) {
        return alpha(alpha, 0f, null);
    }

    public static Action alpha(float alpha, float duration, Interp interp) {
        return new Temporal(duration, interp) {
            float start;

            void begin(Element target) {
                start = target.color.a;
            }

            void update(Element target, float progress) {
                target.color.a = start + (alpha - start) * progress;
            }
        };
    }

    public static Action fadeIn(float duration) {
        return alpha(1f, duration, null);
    }

    public static Action fadeIn(float duration, Interp interp) {
        return alpha(1f, duration, interp);
    }

    public static Action fadeOut(float duration) {
        return alpha(0f, duration, null);
    }

    public static Action fadeOut(float duration, Interp interp) {
        return alpha(0f, duration, interp);
    }

    public static Action rotateTo(float rotation, float duration) {
        return new Temporal(duration, null) {
            float start;

            void begin(Element target) {
                start = target.rotation;
            }

            void update(Element target, float progress) {
                target.setRotation(start + (rotation - start) * progress);
            }
        };
    }

    public static Action delay(float duration) {
        return new Temporal(duration, null) {
            void begin(Element target) {
            }

            void update(Element target, float progress) {
            }
        };
    }

    public static Action run(Runnable runnable) {
        // This runs the runnable on every act, whereas Arc's runnable action runs it only once,
        // even if it is acted again.
        return new Action() {
            @Override
            public boolean act(float delta) {
                runnable.run();
                return true;
            }
        };
    }

    public static Action remove() {
        return new Action() {
            @Override
            public boolean act(float delta) {
                if (target != null) target.remove();
                return true;
            }
        };
    }

    /** Runs the actions one after another on the same target. */
    public static Action sequence(Action... actions) {
        return new Action() {
            int index;

            @Override
            public void setTarget(Element target) {
                super.setTarget(target);
                for (Action action : actions) action.setTarget(target);
            }

            @Override
            public boolean act(float delta) {
                if (index < actions.length && actions[index].act(delta)) index++;
                return index >= actions.length;
            }
        };
    }
}
