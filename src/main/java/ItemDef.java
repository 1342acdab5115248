/**
 * Plain data holder for one definition: a name plus hit points, experience, gold, drop item,
 * attack, defense and slot values, all set by the constructor.
 */
public class ItemDef {
  public String name;
  public int maxHp;
  public int exp;
  public int gold;
  public int dropItem;
  public int attack;
  public int defense;
  public int slot;
  public ItemDef(String name, int maxHp,
		  int exp, int gold, int dropItem, int attack, int defense, int slot) {
    this.name = name;
    this.maxHp = maxHp;
    this.exp = exp;
    this.gold = gold;
    this.dropItem = dropItem;
    this.attack = attack;
    this.defense = defense;
    this.slot = slot;
  }
  
}
