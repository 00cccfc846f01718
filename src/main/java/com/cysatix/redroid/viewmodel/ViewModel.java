/*
 * Builds a component as a FrameLayout that reads directives from its XML attributes, inflates its
 * own layout, and owns child components, States and Reactors. A static stack links parents and
 * children: while a component inflates its layout it sits on the stack, and every component that
 * finishes inflating joins the component on top as a child and then runs create. create calls
 * onCreated, mounts the layout, calls onMounted, and applies the directives last. During mounting,
 * the views declared inside the component's tag move into its first Slot child. destroy tears down
 * the child components and then this component's reactors. Fields and methods can also be reached
 * by name through reflection, and handlers can be attached to named events.
 */
package com.cysatix.redroid.viewmodel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cysatix.redroid.component.Slot;
import com.cysatix.redroid.page.PageNavigator;
import com.cysatix.redroid.page.PageNavigatorActivity;
import com.cysatix.redroid.viewmodel.directive.base.DirectiveSet;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.Reactor;
import com.cysatix.redroid.viewmodel.state.State;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Component
 */
public abstract class ViewModel extends FrameLayout {
    /**
     * onFinishInflate reads the top of this stack to find its parent, so the push and pop in mount
     * must stay paired around render.
     */
    public static final Stack<ViewModel> parentViewModelStack = new Stack<>();
    /**
     * Content returned by render; it stays outside the view tree until attachShadowView adds it as
     * a child.
     */
    private View shadowView;
    private DirectiveSet directiveSet = new DirectiveSet();
    /**
     * States are registered here too, since createState passes them to addRelatedReactor. destroy
     * removes every entry.
     */
    private ArrayList<Reactor> relatedReactors = new ArrayList<>();
    /**
     * Holds at most one binding reactor per own State, so binding again replaces the earlier
     * binding instead of adding a second one.
     */
    private HashMap<State, Reactor> stateBindReactorsMap = new HashMap<>();
    protected ViewModel parentVM;
    protected ArrayList<ViewModel> childVMs = new ArrayList<>();
    private HashMap<String, ArrayList<EventHandler>> eventHandlersMap = new HashMap<>();

    public ViewModel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Directives are only parsed here; create applies them after the layout is mounted.
        directiveSet.digestFromAttributeSet(attrs);
    }

    protected View render() {
        int layoutId = layoutId();
        if (layoutId != 0) {
            // attachToRoot is false, so this container only supplies layout params; mount adds the
            // result later.
            return LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        } else {
            return null;
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // A component inflated during another component's render finds that component on the stack
        // and becomes its child. A component inflated anywhere else gets no parent here.
        ViewModel parentVM = ViewModel.parentViewModelStack.empty() ? null : ViewModel.parentViewModelStack.peek();
        if (parentVM != null) {
            parentVM.addChildVM(this);
        }
        create();
    }

    /**
     * Resolves the field by name through getProperty, and silently does nothing when either
     * argument is null or the field is missing or does not hold a State.
     */
    public void bindState(String selfStateName, State state) {
        if (selfStateName == null || state == null) {
            return;
        }
        State selfState = getProperty(selfStateName);
        if (selfState != null) {
            bindState(selfState, state);
        }
    }

    protected void bindState(final State selfState, State state) {
        // Drops the previous binding first, otherwise both sources would keep writing into
        // selfState.
        Reactor preReactor = stateBindReactorsMap.get(selfState);
        if (preReactor != null) {
            preReactor.removeSelf();
        }
        // Every change of the source is copied into selfState. createReactor also registers the
        // reactor, so destroy removes it.
        Reactor reactor = createReactor(new Reaction() {
            @Override
            public void onChange(Object val, Object prevVal) {
                selfState.set(val);
            }
        }).reactTo(state);
        stateBindReactorsMap.put(selfState, reactor);
    }

    /**
     * creates a new State that follows the given one
     */
    protected State mapState(State state) {
        State selfState = new State();
        bindState(selfState, state);
        return selfState;
    }

    protected State createState() {
        return createState((Object) null);
    }

    protected State createState(Object defaultVal) {
        State state = new State(defaultVal);
        addRelatedReactor(state);
        return state;
    }

    protected State createState(Computer computer) {
        return createState((Object) null).setComputer(computer);
    }

    public Reactor createReactor() {
        return createReactor(null);
    }

    public Reactor createReactor(Reaction reaction) {
        Reactor reactor = new Reactor();
        addRelatedReactor(reactor);
        if (reaction != null) {
            reactor.setReaction(reaction);
        }
        return reactor;
    }

    protected int layoutId() {
        return 0;
    }

    /**
     * onCreated runs before render, so anything it creates already exists while the layout and its
     * child components inflate.
     */
    public void create() {
        onCreated();
        mount();
        onMounted();
        directiveSet.applyToViewModel(this);
    }

    protected void onCreated() {
    }

    private void mount() {
        ViewModel.parentViewModelStack.push(this);
        View view = render();
        shadowView = view;
        ViewModel.parentViewModelStack.pop();
        // Only the first Slot among the child components receives content.
        Slot slot = null;
        for (ViewModel vm : childVMs) {
            if (vm instanceof Slot) {
                slot = (Slot) vm;
                break;
            }
        }
        if (slot != null) {
            // The inflated layout is not attached yet, so the current children are the views
            // declared inside this component's tag. They are copied out and removed before being
            // re-added, because a view that still has a parent cannot be added elsewhere. Without
            // a Slot they stay, and the shadow view is added after them.
            ArrayList<View> viewsInSlot = new ArrayList<>();
            for (int i = 0, l = getChildCount(); i < l; i++) {
                viewsInSlot.add(getChildAt(i));
            }
            removeAllViews();
            for (View v2 : viewsInSlot) {
                slot.addView(v2);
            }
        }
        attachShadowView();
    }

    protected void onMounted() {

    }

    /**
     * Destroys children before this component's own reactors are removed and onDestroyed runs. The
     * component is neither removed from the view tree nor unlinked from its parent.
     */
    public void destroy() {
        for (ViewModel vm : childVMs) {
            vm.destroy();
        }
        for (Reactor reactor : relatedReactors) {
            reactor.removeSelf();
        }
        onDestroyed();
    }

    protected void onDestroyed() {

    }

    /**
     * If the shadow view is already a child it is removed and re-added, so a repeated call does
     * not fail on addView. This moves it to the last position.
     */
    public void attachShadowView() {
        setVisibility(VISIBLE);
        if (shadowView == null) {
            return;
        }
        ViewParent parent = shadowView.getParent();
        if (parent != null && parent.equals(this)) {
            removeView(shadowView);
        }
        addView(shadowView);
    }

    /**
     * Hides the component and takes out its shadow view; attachShadowView restores both.
     */
    public void dettachShadowView() {
        setVisibility(GONE);
        removeView(shadowView);
    }

    public ViewModel getParentVM() {
        return parentVM;
    }

    /**
     * Unlinks vm from any previous parent first, so each component appears in at most one childVMs
     * list.
     */
    public void addChildVM(ViewModel vm) {
        if (vm == null) {
            return;
        }
        vm.removeFromParentVM();
        childVMs.add(vm);
        vm.parentVM = this;
    }

    public void removeChildVM(ViewModel vm) {
        childVMs.remove(vm);
        vm.parentVM = null;
    }

    public void addToVM(ViewModel parentVM) {
        if (parentVM == null) {
            return;
        }
        parentVM.addChildVM(this);
    }

    public void removeFromParentVM() {
        ViewModel parentVM = getParentVM();
        if (parentVM != null) {
            parentVM.removeChildVM(this);
        }
    }

    public void addRelatedReactor(Reactor reactor) {
        relatedReactors.add(reactor);
    }

    /**
     * Builds a new instance through the subclass's (Context, AttributeSet) constructor with null
     * attributes, copies the directive set, joins the same parent and runs create, so the clone
     * inflates its own layout. Any exception is printed and null is returned.
     */
    @Override
    public ViewModel clone() {
        ViewModel vm = null;
        try {
            Class<? extends ViewModel> viewModelClass = getClass();
            Constructor c = viewModelClass.getDeclaredConstructor(Context.class, AttributeSet.class);
            vm = (ViewModel) c.newInstance(getContext(), null);
            vm.directiveSet = this.directiveSet.clone();
            if (parentVM != null) {
                parentVM.addChildVM(vm);
            }
            vm.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vm;
    }

    /**
     * Searches fields declared on the concrete class (any access), then public fields including
     * inherited ones. A non-public field declared in a superclass is therefore not found. The
     * result is null unless the field holds a State.
     */
    public State getProperty(String propertyName) {
        if (propertyName == null) {
            return null;
        }
        Field field = null;
        try {
            field = getClass().getDeclaredField(propertyName);
        } catch (NoSuchFieldException e) {
        }
        if (field == null) {
            try {
                field = getClass().getField(propertyName);
            } catch (NoSuchFieldException e) {
            }
        }
        if (field == null) {
            return null;
        }
        State state = null;
        field.setAccessible(true);
        try {
            Object o = field.get(this);
            if (o instanceof State) {
                state = (State) o;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Parameter types come from each argument's runtime class. A method declared with int or a
     * supertype, for example Object while a String is passed, does not match, and the call is
     * skipped silently. Every argument must be non-null, since getClass is called on each one.
     * Exceptions thrown by the invoked method are printed, not rethrown.
     */
    public void invokeMethod(String methodName, Object... args) {
        if (methodName == null) {
            return;
        }
        Class[] argsType = new Class[args.length];
        for (int i = 0, l = args.length; i < l; i++) {
            argsType[i] = args[i].getClass();
        }
        Method method = null;
        try {
            method = getClass().getDeclaredMethod(methodName, argsType);
        } catch (NoSuchMethodException e) {
        }
        if (method == null) {
            try {
                method = getClass().getMethod(methodName, argsType);
            } catch (NoSuchMethodException e) {
            }
        }
        if (method == null) {
            return;
        }
        method.setAccessible(true);
        try {
            method.invoke(this, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emitEvent(String event) {
        emitEvent(event, null);
    }

    /**
     * Handlers run synchronously in registration order; an event with no handlers is ignored.
     */
    public void emitEvent(String event, Object args) {
        ArrayList<EventHandler> handlers = eventHandlersMap.get(event);
        if (handlers == null) {
            return;
        }
        for (ViewModel.EventHandler handler : handlers) {
            handler.handle(args);
        }
    }

    /**
     * Registering the same handler twice makes it run twice, and no method here removes handlers.
     */
    public void onEvent(String event, EventHandler handler) {
        ArrayList<EventHandler> handlers = eventHandlersMap.get(event);
        if (handlers == null) {
            handlers = new ArrayList<>();
            eventHandlersMap.put(event, handlers);
        }
        handlers.add(handler);
    }

    public interface EventHandler {
        void handle(Object args);
    }

    /**
     * Returns null unless the view's Context is a PageNavigatorActivity.
     */
    protected PageNavigator getPageNavigator() {
        Context context = getContext();
        PageNavigator pageNavigator = null;
        if (context instanceof PageNavigatorActivity) {
            pageNavigator = ((PageNavigatorActivity) context).getPageNavigator();
        }
        return pageNavigator;
    }
}
