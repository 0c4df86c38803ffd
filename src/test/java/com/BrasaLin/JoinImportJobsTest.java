package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Geometry.DataQueryPane;
import com.BrasaLin.Windows.Geometry.TabbedSplitPane;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPane;
import com.BrasaLin.Windows.Menus.MainMenu;
import com.BrasaLin.Windows.Menus.SegyMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The import and geometry jobs of 001 SegyMenu and 003 Menus/MainMenu, run from the main window on
// the line project of TestProjects (3 shots x 12 channels)
class JoinImportJobsTest extends Part002Fixture
{
	@BeforeEach
	void openLine() throws Exception
	{
		model = TestProjects.openLine(dir, true);
	}

	@AfterEach
	void releaseFolder() throws Exception
	{
		TestFields.declared(SharedApplicationData.singleton(), "homePath").set(SharedApplicationData.singleton(), "");
	}

	static <T> T get(Object owner, String name) throws Exception
	{
		return TestFields.field(owner, name);
	}

	// what the item prints
	static String printed(AbstractButton item) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try { click(item); }
		finally { System.setOut(old); }
		return out.toString().trim();
	}

	// the messages of the exceptions that the item records, each with the class that threw it
	@SafeVarargs
	static List<String> recorded(AbstractButton item, Consumer<JDialog>... answers) throws Exception
	{
		int before = ExceptionMonitor.instance().size();
		click(item, answers);
		List<String> found = new ArrayList<String>();
		for (int i = before; i < ExceptionMonitor.instance().size(); i++)
		{
			Throwable e = ExceptionMonitor.instance().getEntry(i).getException();
			found.add(e.getStackTrace()[0].getClassName() + ": " + e.getMessage());
		}
		return found;
	}

	// the developer items of both menus: the option switch, the test exception, the conjugate-gradient check
	@Test
	void developerItemsToggleRaiseAndSolve() throws Exception
	{
		for (Class<?> type : new Class<?>[] { SegyMenu.class, MainMenu.class })
		{
			Object menu = menu(type);
			model.optionEnabled = false;
			click(get(menu, "toggleItem"));
			assertTrue(model.optionEnabled, type.getName());
			assertTrue(recorded(get(menu, type == SegyMenu.class ? "throwTestItem" : "checkItem")).contains(type.getName() + ": "));
			assertTrue(Double.parseDouble(printed(get(menu, type == SegyMenu.class ? "solverTestItem" : "matrixTestItem"))) < 1e-6);
		}
	}

	// the geometry projects window; its import makes a geometry and opens its query tabs
	@Test
	void geometryProjectsItemImportsAGeometry() throws Exception
	{
		TestFields.declared(SharedApplicationData.singleton(), "homePath").set(SharedApplicationData.singleton(), dir.toString());
		click(get(menu(SegyMenu.class), "geometryProjectsItem"));
		TabbedSplitPane window = assertInstanceOf(TabbedSplitPane.class, shown());
		click(get(get(window, "listPanel"), "importButton"), dialog -> {
			find(dialog, JTextField.class).setText("Survey");
			find(dialog, AbstractButton.class).doClick();
		});
		assertTrue(new File(SharedApplicationData.geometryProjectPath(), "Survey").isDirectory());
		JTabbedPane tabs = get(window, "tabs");
		assertInstanceOf(DataQueryPane.class, tabs.getComponentAt(0));
	}

	// the JavaSeis inspector; a chosen dataset ends at the JavaSeis stand-in
	@Test
	void javaSeisItemShowsTheInspector() throws Exception
	{
		click(get(menu(MainMenu.class), "javaSeisItem"));
		JavaSeisInfoPane pane = assertInstanceOf(JavaSeisInfoPane.class, shown());
		List<String> messages = recorded(get(get(pane, "fileSelector"), "browseButton"), choose(dir.toFile()));
		assertTrue(messages.stream().anyMatch(m -> m.contains("JavaSeis is not available")), messages.toString());
	}
}
