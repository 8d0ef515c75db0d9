/**
 * Runs a fixed startup sequence as a stack of step ids: board load (2), clock commit (4), language
 * setting (5), catalog load (6), key event -64 (7), and the end marker 8. step is called
 * repeatedly and handles the id on top, popping it when that step completes. A completed step can
 * fall through to later ids in the same call. step returns true only once 8 is on top. pending
 * records that an asynchronous load has started, and pop resets it.
 */
public final class StateStack
{
    public StateStack()
    {
        stack = null;
        pending = false;
        top = -1;
        stack = new int[9];
        // Pushed in reverse, so 2 is handled first and 8 stays at the bottom; six of the nine
        // entries are used.
        push(8);
        push(7);
        push(6);
        push(5);
        push(4);
        push(2);
    }

    private void push(int i)
    {
        stack[++top] = i;
    }

    private int peek()
    {
        return stack[top];
    }

    private int pop()
    {
        pending = false;
        top--;
        // Returns the new top after removal, not the popped id.
        return peek();
    }

    public final boolean step()
    {
        Engine engine = Engine.getInstance();
        int i = peek();
        if(i == 2)
        {
            ViewBinding binding = engine.getBoard();
            if(!pending)
            {
                binding.load();
                pending = true;
            }
            if(binding.isLoaded())
            {
                binding.attach(true);
                // i is not updated, so id 4 waits for the next call.
                pop();
            }
        } else
        if(i == 4)
        {
            int j = engine.getClock().commit();
            // Only commit results 2 and 3 advance; any other result retries on the next call.
            if(j == 3 || j == 2)
                i = pop();
        }
        if(i == 5)
        {
            short language = engine.getMenu().currentValue();
            // Values 1 and 2, and the language already stored, are not saved.
            if(language != 2 && language != 1 && language != SettingsStore.getLanguage())
                SettingsStore.setLanguage(language);
            i = pop();
        }
        if(i == 6)
        {
            ProductCatalog catalog = engine.getTracker();
            if(!pending)
            {
                catalog.load();
                pending = true;
            }
            if(catalog.isReady())
            {
                catalog.refresh();
                i = pop();
            }
        }
        if(i == 7)
        {
            engine.getEvents().handleKey(-64);
            i = pop();
        }
        if(i == 8)
            return true;
        else
            return false;
    }

    public int top;
    public int stack[] = null;
    public boolean pending;
}
