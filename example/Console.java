// The host's part: a short console. It starts the stand-in host, loads a data file, opens the light extension page
// (bos_bizobjext) and turns typed lines into the host's events; "show" prints the page a user would see.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.BillList;

public class Console {
	/**
	 * These are the card children whose visibility show() prints for each card row. Any child not
	 * in this list is never printed.
	 */
	private static final List<String> CARD_CHILDREN = List.of("testbutton", "publishbutton", "deletebutton", "refreshbutton",
			"tobetested", "tobereleased", "havereleased", "billstate");

	/**
	 * Loads the SQL file named by the first argument, or example/data.sql when there is none, and
	 * opens and prints the list page. It then reads stdin line by line until EOF. Each line is
	 * split into words and handed to run() for whichever page is on top at that moment.
	 */
	public static void main(String[] args) throws IOException {
		DB.load(Files.readString(Path.of(args.length > 0 ? args[0] : "example/data.sql")));
		FormView root = FormView.open("bos_bizobjext", Map.of());
		System.out.print(show(root));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// The line is trimmed before splitting, so an empty line gives [""] and run() ignores
			// it. For example, "  click  cardview " gives ["click", "cardview"].
			String[] w = line.trim().split("\\s+");
			// The top page is taken before the event so it can be compared afterwards to see
			// whether a page opened or closed.
			FormView page = root.current();
			try {
				run(page, w);
			} catch (RuntimeException e) {
				// A missing word, such as "click" alone, or a bad number throws here. The error is
				// printed, and the loop goes on with the next line.
				System.out.println("! " + e);
			}
			FormView now = root.current();
			// The close is reported only when the top page changed, the old page has no child (so
			// it was not merely covered by a new dialog), and the old page is not the root.
			if (page != now && page.getChild() == null && page != root) {
				System.out.println("closed " + page.getFormShowParameter().getFormId() + ", returned " + page.getReturnData());
			}
			if ("show".equals(w[0])) {
				System.out.print(show(now));
			}
			// Drains URLs and messages from both the page that got the event and the new top page,
			// so a parent's messages after a child closes also appear. Clearing them keeps each
			// one from printing twice. After "show" these lists are already empty, since show()
			// drains them.
			for (FormView seen : page == now ? List.of(page) : List.of(page, now)) {
				seen.getUrls().forEach(url -> System.out.println("url " + url));
				seen.getUrls().clear();
				seen.getMessages().forEach(m -> System.out.println("> " + m));
				seen.getMessages().clear();
			}
		}
	}

	/**
	 * Maps the first word to one FormView event and uses the following words as its arguments.
	 * Extra words are ignored.
	 */
	private static void run(FormView page, String[] w) {
		switch (w[0]) {
		case "open":
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(w[1]);
			// Each key=value value is turned into a Boolean for true or false, a JSON object when
			// it starts with "{", and a String otherwise. For example, "flag=true" gives
			// Boolean.TRUE.
			for (String pair : Arrays.copyOfRange(w, 2, w.length)) {
				String value = pair.substring(pair.indexOf('=') + 1);
				parameter.setCustomParam(pair.substring(0, pair.indexOf('=')), value.matches("true|false")
						? Boolean.valueOf(value) : value.startsWith("{") ? JSON.parseObject(value) : value);
			}
			page.showForm(parameter);
			break;
		case "click":
			page.click(w[1]);
			break;
		case "item":
			page.itemClick(w[1], w[2]);
			break;
		case "op":
			page.operate(w[1]);
			break;
		case "node":
			page.nodeClick(w[1], w[2]);
			break;
		case "check":
			page.check(w[1], Arrays.copyOfRange(w, 2, w.length));
			break;
		case "search":
			// The search text defaults to "" and the field to null when those words are missing.
			page.search(w[1], w.length > 2 ? w[2] : "", w.length > 3 ? w[3] : null);
			break;
		case "set":
			page.setValue(w[1], w[2]);
			break;
		case "select":
			// Every word after the control key is parsed as a row index; with none, an empty
			// selection is sent.
			page.select(w[1], Arrays.stream(w).skip(2).mapToInt(Integer::parseInt).toArray());
			break;
		case "dblclick":
			page.dblclick(w[1], Integer.parseInt(w[2]));
			break;
		case "link":
			page.link(w[1], Integer.parseInt(w[2]));
			break;
		case "close":
			// The remaining words are joined again with spaces so JSON containing spaces survives
			// the split. With no words, the page closes with null data.
			page.closeWith(w.length > 1 ? JSON.parseObject(String.join(" ", Arrays.copyOfRange(w, 1, w.length))) : null);
			break;
		case "yes":
		case "no":
			// Answers the pending confirm: "yes" gives true and "no" gives false.
			page.answer("yes".equals(w[0]));
			break;
		case "show":
		case "":
			break;
		default:
			System.out.println("? open click item op node check search set select dblclick link close yes no show");
		}
	}

	/** The page as a user sees it: trees, visible entries and lists, fields, messages, opened pages and URLs. */
	static String show(FormView page) {
		// Builds a header from the form id and custom parameters, then adds one block for each
		// visible control according to its type. Panels, sort, caption, styles, client calls,
		// opened forms, URLs and messages follow.
		StringBuilder out = new StringBuilder("== " + page.getFormShowParameter().getFormId() + " "
				+ page.getFormShowParameter().getCustomParams() + "\n");
		DataModel model = (DataModel) page.getModel();
		for (Control control : page.getControls().values()) {
			String key = control.getKey();
			if (!page.isVisible(key)) {
				continue;
			}
			if (control instanceof TreeView) {
				// A tree that belongs to the tree-list view takes its root and focus from the
				// tree-list model, and any other tree takes them from the control. Checked ids
				// always come from the control.
				boolean treeList = page.getTreeListView() != null && page.getTreeListView().getTreeView() == control;
				TreeNode root = treeList ? page.getTreeListView().getTreeModel().getRoot() : ((TreeView) control).getRoot();
				Object focus = treeList ? page.getTreeListView().getTreeModel().getCurrentNodeId()
						: ((TreeView) control).getTreeState().getFocusNodeId();
				out.append("tree ").append(key).append(":\n");
				tree(out, root, 1, focus, ((TreeView) control).getTreeState().getCheckedNodeIds());
			} else if (control instanceof EntryGrid) {
				out.append("entry ").append(key).append(" selected ").append(Arrays.toString(((EntryGrid) control).getSelectRows())).append(":\n");
				List<DynamicObject> rows = model.getEntryEntity(key);
				for (int i = 0; i < rows.size(); i++) {
					DynamicObject row = rows.get(i);
					// Only fields that hold a value are printed, and text() formats each one.
					out.append("  ").append(i).append(": ").append(model.getEntryFields(key).stream().filter(f -> row.get(f) != null)
							.map(f -> f + "=" + text(row.get(f))).collect(Collectors.joining(", ")));
					// A card entry prints which CARD_CHILDREN are visible on each row. Any other
					// grid with an operationcol field prints that row's operations instead.
					if (control instanceof CardEntry) {
						int index = i;
						out.append("\n     shows ").append(CARD_CHILDREN.stream()
								.filter(c -> ((CardEntry) control).isChildVisible(index, c)).collect(Collectors.toList()));
					} else if (model.getEntryFields(key).contains("operationcol")) {
						out.append("\n     operations ").append(page.operationItems(key, i));
					}
					out.append("\n");
				}
			} else if (control instanceof BillList) {
				out.append("list ").append(key).append(" ").append(page.getListColumns().stream().map(c -> c.getListFieldKey())
						.collect(Collectors.toList())).append(" selected ").append(((BillList) control).getSelectedRows()).append(":\n");
				List<List<String>> cells = page.listCells();
				for (int i = 0; i < cells.size(); i++) {
					// CRLF inside a cell becomes " / ", so each row stays on one printed line.
					out.append("  ").append(i).append(": ").append(String.join(" | ", cells.get(i)).replace("\r\n", " / ")).append("\n");
				}
			} else if (control instanceof Label) {
				out.append("label ").append(key).append(": ").append(((Label) control).getText()).append("\n");
			} else if (control instanceof ComboEdit) {
				out.append("combo ").append(key).append(" = ").append(model.getValue(key)).append(": ").append(((ComboEdit) control)
						.getComboItems().stream().map(item -> item.getValue() + "(" + item.getCaption() + ")").collect(Collectors.toList())).append("\n");
			}
		}
		page.getPanels().stream().filter(page::isVisible).forEach(panel -> out.append("panel ").append(panel).append("\n"));
		// The sort field is printed only when it has a value and is visible.
		if (model.getValue("orderbyfield") != null && page.isVisible("orderbyfield")) {
			out.append("orderbyfield = ").append(model.getValue("orderbyfield")).append("\n");
		}
		if (page.getFormShowParameter().getCaption() != null) {
			out.append("caption: ").append(page.getFormShowParameter().getCaption()).append("\n");
		}
		page.getControlMetadata().forEach((key, style) -> out.append("style ").append(key).append(" ").append(style).append("\n"));
		page.getClientCalls().forEach(call -> out.append("client ").append(call).append("\n"));
		page.getShownForms().forEach(f -> out.append("opened ").append(f.getFormId()).append(" ").append(f.getOpenStyle().getShowType())
				.append(" ").append(f.getCustomParams()).append("\n"));
		// Draining here means main's loop finds nothing left to print after "show".
		page.getUrls().forEach(url -> out.append("url ").append(url).append("\n"));
		page.getUrls().clear();
		page.getMessages().forEach(m -> out.append("> ").append(m).append("\n"));
		page.getMessages().clear();
		return out.toString();
	}

	/**
	 * Walks the tree depth first, indenting two spaces per level, starting at depth 1. It marks
	 * the focused node with " <" and checked nodes with " [x]"; a null node prints nothing.
	 */
	private static void tree(StringBuilder out, TreeNode node, int depth, Object focus, List<String> checked) {
		if (node == null) {
			return;
		}
		out.append("  ".repeat(depth)).append(node.getId()).append(" ").append(node.getText())
				.append(node.getId().equals(focus) ? " <" : "").append(checked.contains(node.getId()) ? " [x]" : "").append("\n");
		if (node.getChildren() != null) {
			node.getChildren().forEach(child -> tree(out, child, depth + 1, focus, checked));
		}
	}

	/**
	 * A DynamicObject prints as its name, or as its primary key when it has no name. A Date prints
	 * as yyyy-MM-dd HH:mm, and any other value goes through String.valueOf.
	 */
	private static String text(Object value) {
		if (value instanceof DynamicObject) {
			Object name = ((DynamicObject) value).get("name");
			return name == null ? String.valueOf(((DynamicObject) value).getPkValue()) : name.toString();
		}
		return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(value) : String.valueOf(value);
	}
}
