/*
 * Merges ordered strata of OWL axioms into alternative consistent ontologies, using the HermiT
 * reasoner to test consistency. main loads two ontology files as strata and writes each
 * alternative it gets back to its own file. mergeOntologiesUsingClassicCMA keeps a set of
 * candidate ontologies, starting from one empty ontology. For each stratum in list order, it
 * replaces every candidate with one extension for each largest subset of that stratum that is
 * consistent with it. powerSet lists the subsets, isConsistent tests them and
 * buildOntologyFromAxioms builds the new candidates, all through one shared manager.
 */
package br.usp.ime.liamf.ontology.merge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.semanticweb.HermiT.Reasoner;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.reasoner.ConsoleProgressMonitor;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.reasoner.OWLReasonerConfiguration;
import org.semanticweb.owlapi.reasoner.OWLReasonerFactory;
import org.semanticweb.owlapi.reasoner.SimpleConfiguration;

public class DLCMA
{

	public static void main(String[] args) throws OWLOntologyCreationException, OWLOntologyStorageException, FileNotFoundException
	{
		OWLOntologyManager m1 = OWLManager.createOWLOntologyManager();
		OWLOntologyManager m2 = OWLManager.createOWLOntologyManager();
		// This file is loaded first, so it becomes kb index 0, the stratum merged first, before
		// any lower stratum can restrict it.
		File f1 = new File("inputs/Birds2.owl"); // High Strata
		OWLOntology o1 = m1.loadOntologyFromOntologyDocument(f1);

		System.out.println("Loaded ontology: " + o1);

		f1 = new File("inputs/Birds1.owl"); // Low Strata
		OWLOntology o2 = m2.loadOntologyFromOntologyDocument(f1);

		System.out.println("Loaded ontology: " + o2);

		List<Set<OWLAxiom>> kb = new ArrayList<Set<OWLAxiom>>();

		kb.add(o1.getAxioms());
		kb.add(o2.getAxioms());

		System.out.println("Knowledge Bases:");
		for (Set<OWLAxiom> set : kb)
		{
			System.out.println("Set: ");
			for (OWLAxiom owlAxiom : set)
			{
				System.out.println("Axiom: " + owlAxiom);
			}
		}
		IRI uriForResultingOntology = IRI.create("http://merge.example/result.owl");
		DLCMA cma = new DLCMA();

		// The classic variant keeps the strata in the order added above.
		Set<PairOntolgyManager> results = cma.mergeOntologiesUsingClassicCMA(kb, uriForResultingOntology);

		System.out.println("\n\n\n\n ----- Results -----");
		System.out.println("Number of Alternatives: " + results.size());

		int i = 1;

		// Results come from a HashSet, so which alternative gets which file number, starting at 1,
		// is not fixed between runs.
		for (PairOntolgyManager pair : results)
		{
			Set<OWLAxiom> axioms = pair.getOntology().getAxioms();
			System.out.println("Merged Ontology Size: " + axioms.size());

			FileOutputStream fos = new FileOutputStream(new File("inputs/result-birds-" + i + ".owl"));

			// The pair's own manager is used to save because the ontology was created in that
			// manager.
			pair.getManager().saveOntology(pair.getOntology(), fos);
			i++;
		}

	}

	/*
	 * Runs the classic CMA with the strata in the given order and then with
	 * the first two strata swapped, collecting all alternatives.
	 */
	public Set<PairOntolgyManager> mergeOntologiesUsingNewCMA(List<Set<OWLAxiom>> kb, IRI uriForResultingOntology) throws OWLOntologyCreationException
	{

		// At least two strata are required, since kb.get(1) throws IndexOutOfBoundsException
		// otherwise.
		Set<PairOntolgyManager> toReturn = new HashSet<PairOntolgyManager>();

		toReturn.addAll(this.mergeOntologiesUsingClassicCMA(kb, uriForResultingOntology));

		List<Set<OWLAxiom>> newKB = new ArrayList<Set<OWLAxiom>>();

		newKB.add(kb.get(1));
		newKB.add(kb.get(0));
		// subList(2, size) keeps any third and later strata in their original order; with exactly
		// two strata it is empty.
		newKB.addAll(kb.subList(2, kb.size()));

		toReturn.addAll(this.mergeOntologiesUsingClassicCMA(newKB, uriForResultingOntology));

		return toReturn;

	}

	public Set<PairOntolgyManager> mergeOntologiesUsingClassicCMA(List<Set<OWLAxiom>> kb, IRI uriForResultingOntology) throws OWLOntologyCreationException
	{

		Set<OWLOntology> betaSet = new HashSet<OWLOntology>(); // Define an OWL
																																																			// Ontology Set
		// Accumulate the consistent sub axion of the kb
		
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// Seeding with an empty ontology means the first stratum is tested against no prior
		// axioms; the first pass then replaces this seed.
		betaSet.add(manager.createOntology(uriForResultingOntology)); // Add an
																																																																	// empty
																																																																	// ontology
		// for each stratam
		for (Set<OWLAxiom> strataAxioms : kb)
		{
			// build a powerSet
			System.out.println("\n\nEach Strata Size: " + strataAxioms.size());
			// A stratum of n axioms yields 2^n subsets, so 10 axioms give 1024, and each may be
			// sent to the reasoner.
			Set<Set<OWLAxiom>> strataPowerSet = this.powerSet(strataAxioms);
			System.out.println("PowerSet: " + strataPowerSet.size());
			Set<OWLOntology> cSet = new HashSet<OWLOntology>();

			// The strategy here is that cSet will serve to make a copy of bSet
			// that is currently in processing
			// then a modifying the betaSet while looping would be made on top of the cSet.
			cSet.addAll(betaSet);
			// for each B
			for (OWLOntology bOntology : cSet)
			{
				// Set j to strata size
				int j = strataAxioms.size();
				// Declare xSet : with a subset of the strata that have size j
				Set<Set<OWLAxiom>> xSet = new HashSet<Set<OWLAxiom>>();
				// Declare selectedBAxiomSet
				Set<Set<OWLAxiom>> selectedBAxiomSet = new HashSet<Set<OWLAxiom>>();
				// Sizes are searched from the whole stratum downward, stopping at the first size
				// where any subset is consistent with B, so only maximum-size subsets are kept.
				// For a consistent B the empty subset at j = 0 always passes. xSet is not cleared,
				// so subsets of larger sizes stay in it and are tested again.
				do
				{
					System.out.println("Stratas with size " + j + ":");
					for (Set<OWLAxiom> eachStrataSubset : strataPowerSet)
					{
						if (eachStrataSubset.size() == j)
						{
							xSet.add(eachStrataSubset);
						}

					}

					for (Set<OWLAxiom> eachStrataSubsetWithJSize : xSet)
					{
						if (this.isConsistent(bOntology.getAxioms(), eachStrataSubsetWithJSize, manager))
						{
							selectedBAxiomSet.add(eachStrataSubsetWithJSize);
						}

					}
					System.out.println("J Size: " + j);
					j--;
				} while (selectedBAxiomSet.isEmpty());
				this.prettyPrint(bOntology);
				// Remove from betaSet
				betaSet.remove(bOntology);
				// Each maximal subset gives its own alternative, so candidates can multiply: two
				// size-2 subsets both consistent with B turn one candidate into two.
				for (Set<OWLAxiom> eachB : selectedBAxiomSet)
				{
					// Copy so the subsets of the power set stay unchanged for the next B
					Set<OWLAxiom> mergedAxioms = new HashSet<OWLAxiom>(eachB);
					mergedAxioms.addAll(bOntology.getAxioms());
					OWLOntology newOntology = this.buildOntologyFromAxioms(mergedAxioms, manager);
					betaSet.add(newOntology);
				}
			}

		}
		Set<PairOntolgyManager> toReturn = new HashSet<PairOntolgyManager>();

		// Every pair shares the single manager that created all the candidates.
		for (OWLOntology owlOntology : betaSet)
		{
			toReturn.add(new PairOntolgyManager(owlOntology, manager));
		}

		return toReturn; // Return B
	}

	public static void prettyPrint(OWLOntology ontology)
	{
		prettyPrint(ontology.getAxioms());
	}

	public static void prettyPrint(Set<OWLAxiom> axioms)
	{
		System.out.println("Axioms Size: " + axioms.size());
		for (OWLAxiom owlAxiom : axioms)
		{
			System.out.println("Axiom: " + owlAxiom);
		}
	}

	public OWLOntology buildOntologyFromAxioms(Set<OWLAxiom> axioms, OWLOntologyManager manager) throws OWLOntologyCreationException
	{
		System.out.println("Building new Ontology from axioms");
		// createOntology without an IRI gives an anonymous ontology, so many candidates can
		// coexist in one manager without name clashes.
		OWLOntology toReturn = manager.createOntology();

		manager.addAxioms(toReturn, axioms);

		return toReturn;
	}

	/**
	 * Splits off one element, recurses on the rest, and adds each subset of the rest both without
	 * and with the head. For {a,b}, the rest {b} gives {} and {b}, producing {}, {b}, {a} and
	 * {a,b}; an empty input gives just the empty set.
	 */
	public Set<Set<OWLAxiom>> powerSet(Set<OWLAxiom> originalSet)
	{
		Set<Set<OWLAxiom>> sets = new HashSet<Set<OWLAxiom>>();
		if (originalSet.isEmpty())
		{
			sets.add(new HashSet<OWLAxiom>());
			return sets;
		}
		List<OWLAxiom> list = new ArrayList<OWLAxiom>(originalSet);
		OWLAxiom head = list.get(0);
		Set<OWLAxiom> rest = new HashSet<OWLAxiom>(list.subList(1, list.size()));
		for (Set<OWLAxiom> set : this.powerSet(rest))
		{
			Set<OWLAxiom> newSet = new HashSet<OWLAxiom>();
			newSet.add(head);
			newSet.addAll(set);
			sets.add(newSet);
			sets.add(set);
		}
		return sets;
	}

	public boolean isConsistent(Set<OWLAxiom> originalAxioms, Set<OWLAxiom> newAxioms, OWLOntologyManager manager) throws OWLOntologyCreationException
	{
		// Each call adds a fresh anonymous ontology holding the union of both axiom sets to the
		// shared manager; the two input sets are only read.
		OWLOntology newOntology = manager.createOntology();
		
		ConsoleProgressMonitor progressMonitor = new ConsoleProgressMonitor();
		OWLReasonerConfiguration config = new SimpleConfiguration(progressMonitor);
		OWLReasonerFactory reasonerFactory;

		reasonerFactory = new Reasoner.ReasonerFactory();

		manager.addAxioms(newOntology, originalAxioms);
		manager.addAxioms(newOntology, newAxioms);

		OWLReasoner reasoner = reasonerFactory.createReasoner(newOntology, config);

		// HermiT reports inconsistency when the union has no model, for example an individual
		// asserted to be in two disjoint classes.
		return reasoner.isConsistent();
	}

}
