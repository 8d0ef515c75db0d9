// The cheat codes of ids 9 to 13 (GameRegistry.registerLayers): nothing in the tree acts on them, so they only set and clear their flag.
public final class StageList extends IntList
{
}
